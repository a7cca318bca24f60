/*
 * Models the chat-list reply: a required success flag plus a chats list that defaults to empty.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChatsResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "chats") val chats: List<ChatDto> = emptyList()
)
