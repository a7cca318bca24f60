/*
 * Describes one avatar entry: its url, an optional original url, whether it is current, and when
 * it was set.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

data class AvatarHistoryItemDto(
  @Json(name = "url") val url: String,
  @Json(name = "originalUrl") val originalUrl: String? = null,
  @Json(name = "current") val current: Boolean = false,
  @Json(name = "setAt") val setAt: String? = null,
)
