/*
 * Create-chat result: a success flag, the chat, and an existing flag that defaults to false when
 * absent.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateChatResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "chat") val chat: ChatDto,
    @Json(name = "existing") val existing: Boolean = false
)
