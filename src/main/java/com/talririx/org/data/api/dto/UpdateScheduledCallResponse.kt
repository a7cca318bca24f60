/*
 * Holds the result of updating a scheduled call: a success flag and the updated call.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateScheduledCallResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "scheduledCall") val scheduledCall: ScheduledCallDto
)
