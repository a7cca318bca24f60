/*
 * Models the update-privacy reply: a required success flag and the resulting PrivacyDto, both
 * non-null.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdatePrivacyResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "privacy") val privacy: PrivacyDto,
)
