package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

/**
 * The e-mail and the code from the e-mail.
 */
data class VerifyOtpRequest(
    @Json(name = "email") val email: String,
    @Json(name = "code") val code: String,
)
