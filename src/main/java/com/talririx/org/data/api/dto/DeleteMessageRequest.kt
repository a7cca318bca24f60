/*
 * Request body for deleting a message; forEveryone defaults to false when omitted.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeleteMessageRequest(
  @Json(name = "forEveryone")
  val forEveryone: Boolean = false,
)
