/*
 * Describes the end of a call in one chat; cancelled and missed default to false when absent.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CallEndedEvent(
  @Json(name = "chatId") val chatId: String,
  @Json(name = "cancelled") val cancelled: Boolean = false,
  @Json(name = "missed") val missed: Boolean = false,
)
