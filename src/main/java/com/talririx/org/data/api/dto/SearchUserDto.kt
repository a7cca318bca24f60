/*
 * Holds one user search hit mapped from JSON by Moshi; _id and name are required, while the other
 * three fields default to null.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchUserDto(
    @Json(name = "_id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "username") val username: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "bio") val bio: String? = null,
)
