/*
 * Holds a JSON body with required text and optional encrypted payloads and encrypted text, both
 * defaulting to null.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(
  generateAdapter = true
)
public data class EditMessageRequest(
  @Json(name = "text")
  public val text: String,
  @Json(name = "encryptedPayloads")
  public val encryptedPayloads: List<EncryptedPayloadDto>? = null,
  @Json(name = "encryptedText")
  public val encryptedText: String? = null,
)
