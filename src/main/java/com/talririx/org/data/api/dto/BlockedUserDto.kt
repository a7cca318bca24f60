/*
 * Maps JSON "_id" to id; name has no default, while username and avatar default to null.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BlockedUserDto(
    @Json(name = "_id") val id: String,
    val name: String,
    val username: String? = null,
    val avatar: String? = null
)
