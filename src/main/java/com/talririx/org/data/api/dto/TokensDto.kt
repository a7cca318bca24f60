/*
 * Holds the access and refresh strings; both are required and have no defaults.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TokensDto(
    @Json(name = "access") val access: String,
    @Json(name = "refresh") val refresh: String,
)
