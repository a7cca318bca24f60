/*
 * Holds a success flag that defaults to true and a required message, both mapped by Moshi.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(
  generateAdapter = true
)
public data class EditMessageResponse(
  @Json(name = "success")
  public val success: Boolean = true,
  @Json(name = "message")
  public val message: MessageDto,
)
