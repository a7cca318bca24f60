/*
 * Carries two boolean flags, cancelled and missed, each defaulting to false when absent from JSON.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EndCallRequest(
    @Json(name = "cancelled") val cancelled: Boolean = false,
    @Json(name = "missed") val missed: Boolean = false,
)
