/*
 * Reply that pairs a "success" flag with the user record, and both fields are required.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MeResponse(
  @Json(name = "success")
  val success: Boolean,
  @Json(name = "user")
  val user: UserDto
)
