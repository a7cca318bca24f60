/*
 * Response with a required success flag and avatar string, read from the JSON keys success and
 * avatar.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateGroupAvatarResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "avatar") val avatar: String,
)
