/*
 * JSON object naming a forward source: an optional user and an optional chat string, both
 * defaulting to null.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ForwardedFromDto(
    @Json(name = "user") val user: ChatUserDto? = null,
    @Json(name = "chat") val chat: String? = null
)
