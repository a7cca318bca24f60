/*
 * Lists avatar history items, with success defaulting to true.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

data class AvatarHistoryResponse(
  @Json(name = "success") val success: Boolean = true,
  @Json(name = "avatars") val avatars: List<AvatarHistoryItemDto>,
)
