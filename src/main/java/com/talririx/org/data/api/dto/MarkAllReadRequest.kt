/*
 * Request body carrying the chat identifier, serialized under the key "chatId".
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MarkAllReadRequest(
  @Json(name = "chatId")
  val chatId: String
)
