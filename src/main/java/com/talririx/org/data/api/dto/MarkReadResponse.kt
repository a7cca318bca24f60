/*
 * Server reply reporting through "success" whether a mark-as-read call worked.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MarkReadResponse(
  @Json(name = "success")
  val success: Boolean
)
