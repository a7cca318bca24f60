/*
 * Reply pairing a success flag with the resulting muted state, both required.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ToggleMuteResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "isMuted") val isMuted: Boolean,
)
