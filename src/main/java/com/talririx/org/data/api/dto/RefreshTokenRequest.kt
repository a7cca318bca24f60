package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

/**
 * Exchanges the refresh token for a new access token.
 */
data class RefreshTokenRequest(
    @Json(name = "refreshToken") val refreshToken: String,
)
