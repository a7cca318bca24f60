/*
 * Holds the blocked-users reply: a success flag and the list of blocked users, both required.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BlockedUsersResponse(
  @Json(name = "success") val success: Boolean,
  @Json(name = "blockedUsers") val blockedUsers: List<BlockedUserDto>,
)
