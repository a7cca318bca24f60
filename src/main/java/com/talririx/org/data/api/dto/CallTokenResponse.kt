/*
 * Holds a call token reply with token, url and roomName, where success defaults to true when
 * absent.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CallTokenResponse(
  @Json(name = "success") val success: Boolean = true,
  @Json(name = "token") val token: String,
  @Json(name = "url") val url: String,
  @Json(name = "roomName") val roomName: String,
)
