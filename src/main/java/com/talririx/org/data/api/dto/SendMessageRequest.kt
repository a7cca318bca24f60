/*
 * The JSON body for sending a chat message. Only chatId has no default, so a plain text message
 * can be built from chatId and text alone, with encryption off and no reply or forward target.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendMessageRequest(
    @Json(name = "chatId") val chatId: String,
    @Json(name = "type") val type: String = "text",
    @Json(name = "text") val text: String = "",
    @Json(name = "encrypted") val encrypted: Boolean = false,
    @Json(name = "encryptedPayloads") val encryptedPayloads: List<EncryptedPayloadDto> = emptyList(),
    @Json(name = "replyTo") val replyTo: String? = null,
    @Json(name = "forwardFrom") val forwardFrom: String? = null,
)
