package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

/**
 * Sets a cloud password; the hint is optional.
 */
data class SetPasswordRequest(
    @Json(name = "password") val password: String,
    @Json(name = "hint") val hint: String? = null,
)
