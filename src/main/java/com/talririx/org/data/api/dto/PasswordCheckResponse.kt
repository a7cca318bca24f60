/*
 * Holds a JSON response with required success and required flags, an optional hint and salt, and
 * an authVersion that defaults to 1.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * When authVersion is absent, it is the declared 1 that applies, not any placeholder the adapter
 * holds.
 */
@JsonClass(generateAdapter = true)
data class PasswordCheckResponse(
    @param:Json(name = "success") val success: Boolean,
    @param:Json(name = "required") val required: Boolean,
    @param:Json(name = "hint") val hint: String? = null,
    @param:Json(name = "authVersion") val authVersion: Int = 1,
    @param:Json(name = "salt") val salt: String? = null
)
