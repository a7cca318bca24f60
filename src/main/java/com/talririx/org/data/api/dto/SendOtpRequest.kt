package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Asks the server to e-mail a login code.
 */
@JsonClass(generateAdapter = true)
data class SendOtpRequest(
    @Json(name = "email") val email: String,
)
