/*
 * Message body to send: required text, and an optional replyTo defaulting to null.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendChannelMessageRequest(
    @Json(name = "text") val text: String,
    @Json(name = "replyTo") val replyTo: String? = null,
)
