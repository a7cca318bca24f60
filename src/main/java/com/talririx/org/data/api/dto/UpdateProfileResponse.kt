/*
 * Holds the result of a profile update: a success flag and the returned user.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateProfileResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "user") val user: UserDto
)
