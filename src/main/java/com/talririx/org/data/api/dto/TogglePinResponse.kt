/*
 * Reply pairing a success flag with the resulting pinned state, both required.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TogglePinResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "isPinned") val isPinned: Boolean,
)
