/*
 * Records a user who read something and, optionally, when; readAt defaults to null.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReadByDto(
    @Json(name = "user") val user: String,
    @Json(name = "readAt") val readAt: String? = null,
)
