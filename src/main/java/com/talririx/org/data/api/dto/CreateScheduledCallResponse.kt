/*
 * Response body with a required success flag, chat and scheduled call.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateScheduledCallResponse(
  @Json(name = "success")
  val success: Boolean,
  @Json(name = "chat")
  val chat: ChatDto,
  @Json(name = "scheduledCall")
  val scheduledCall: ScheduledCallDto,
)
