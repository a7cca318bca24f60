/*
 * Holds a chat user as exchanged in JSON, with "_id" mapped to id and avatar and username
 * optional.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChatUserDto(
  @Json(name = "_id") val id: String,
  @Json(name = "name") val name: String,
  @Json(name = "avatar") val avatar: String? = null,
  @Json(name = "username") val username: String? = null,
)
