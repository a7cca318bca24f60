/*
 * Pairs a success flag, default true, with one PublicProfileDto.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

data class PublicProfileResponse(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "user")    val user: PublicProfileDto,
)
