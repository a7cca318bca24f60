/*
 * A response with a success flag, a token and a url; its adapter rejects any field that is missing
 * or null.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VoiceTokenResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "token") val token: String,
    @Json(name = "url") val url: String
)
