/*
 * Request body for scheduling a call: title, start time as text, length in minutes, repeat rule
 * and participant strings.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateScheduledCallRequest(
    @Json(name = "title") val title: String,
    @Json(name = "startAt") val startAt: String,
    @Json(name = "durationMinutes") val durationMinutes: Int,
    @Json(name = "repeat") val repeat: RepeatDto,
    @Json(name = "participants") val participants: List<String>,
)
