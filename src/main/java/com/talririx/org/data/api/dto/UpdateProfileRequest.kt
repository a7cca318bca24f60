/*
 * Models a profile update body with a required name and nullable username and bio.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateProfileRequest(
    @Json(name = "name") val name: String,
    @Json(name = "username") val username: String?,
    @Json(name = "bio") val bio: String?,
)
