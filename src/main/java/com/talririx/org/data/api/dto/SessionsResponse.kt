package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

/**
 * A missing "sessions" key yields an empty list.
 */
data class SessionsResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "sessions") val sessions: List<SessionDto> = emptyList(),
)
