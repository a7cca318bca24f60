/*
 * Describes a media attachment. Only "url" is required; every other field falls back to its
 * declared default.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A body without "encrypted" or "size" gives false and 0.
 */
@JsonClass(generateAdapter = true)
data class MediaDto(
  @Json(name = "url")
  val url: String,
  @Json(name = "filename")
  val filename: String? = null,
  @Json(name = "mimeType")
  val mimeType: String? = null,
  @Json(name = "originalMimeType")
  val originalMimeType: String? = null,
  @Json(name = "encrypted")
  val encrypted: Boolean = false,
  @Json(name = "size")
  val size: Long = 0L,
  @Json(name = "duration")
  val duration: Long? = null,
  @Json(name = "width")
  val width: Int? = null,
  @Json(name = "height")
  val height: Int? = null,
  @Json(name = "waveform")
  val waveform: List<Int>? = null
)
