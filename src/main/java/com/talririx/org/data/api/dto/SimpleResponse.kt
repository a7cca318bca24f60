/*
 * Outcome reply with a required success flag and an optional message that defaults to null.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SimpleResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "message") val message: String? = null,
)
