package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * `{ success, messages: [...], pagination: {...} }`
 */
@JsonClass(generateAdapter = true)
data class MessagesResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "messages") val messages: List<MessageDto> = emptyList(),
    @Json(name = "pagination") val pagination: PaginationDto? = null,
)
