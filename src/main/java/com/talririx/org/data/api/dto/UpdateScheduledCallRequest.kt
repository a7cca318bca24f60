/*
 * Carries a scheduled-call update in which every field is optional and defaults to null, so
 * callers may send only what changes.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateScheduledCallRequest(
    @Json(name = "title") val title: String? = null,
    @Json(name = "startAt") val startAt: String? = null,
    @Json(name = "durationMinutes") val durationMinutes: Int? = null,
    @Json(name = "repeat") val repeat: RepeatDto? = null
)
