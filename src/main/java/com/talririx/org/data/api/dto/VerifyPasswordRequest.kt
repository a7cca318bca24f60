package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Cloud password check at login: the raw password (auth version 1) or the derived authKey (2).
 */
@JsonClass(generateAdapter = true)
data class VerifyPasswordRequest(
    @Json(name = "email") val email: String,
    @Json(name = "password") val password: String? = null,
    @Json(name = "authKey") val authKey: String? = null,
)
