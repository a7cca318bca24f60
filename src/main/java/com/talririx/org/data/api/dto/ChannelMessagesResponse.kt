/*
 * Holds a success flag and a message list that becomes empty when the key is absent.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChannelMessagesResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "messages") val messages: List<MessageDto> = emptyList()
)
