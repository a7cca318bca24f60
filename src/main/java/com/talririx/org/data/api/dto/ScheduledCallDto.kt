/*
 * Holds a scheduled call as exchanged in JSON; title, startAt and durationMinutes are required,
 * while id, creator, repeat and status fall back to defaults.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScheduledCallDto(
    @Json(name = "_id") val id: String? = null,
    @Json(name = "title") val title: String,
    @Json(name = "creator") val creator: String? = null,
    @Json(name = "startAt") val startAt: String,
    @Json(name = "durationMinutes") val durationMinutes: Int,
    @Json(name = "repeat") val repeat: RepeatDto = RepeatDto(),
    @Json(name = "status") val status: String = "scheduled",
)
