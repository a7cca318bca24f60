/*
 * Carries an authentication result: a success flag, a new-user flag that defaults to false, tokens
 * and user.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthResponse(
    @Json(name = "success")   val success:   Boolean,
    @Json(name = "isNewUser") val isNewUser: Boolean = false,
    @Json(name = "tokens")    val tokens:    TokensDto,
    @Json(name = "user")      val user:      UserDto,
)
