/*
 * Data holder for Moshi where every field is optional: enabled defaults to false, mode to null,
 * weekdays to an empty list.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RepeatDto(
    @Json(name = "enabled") val enabled: Boolean = false,
    @Json(name = "mode") val mode: String? = null,
    @Json(name = "weekdays") val weekdays: List<Int> = emptyList()
)
