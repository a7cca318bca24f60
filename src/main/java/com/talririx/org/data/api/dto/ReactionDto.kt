package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** DTO for one emoji reaction. */
@JsonClass(generateAdapter = true)
data class ReactionDto(
    @Json(name = "emoji") val emoji: String,
    /** User who reacted */
    @Json(name = "user")  val user: String,
)
