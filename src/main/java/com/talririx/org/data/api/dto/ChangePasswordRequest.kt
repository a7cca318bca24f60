/*
 * Carries the old and new passwords and an optional hint that defaults to null when absent.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChangePasswordRequest(
    @Json(name = "oldPassword") val oldPassword: String,
    @Json(name = "newPassword") val newPassword: String,
    @Json(name = "hint") val hint: String? = null,
)
