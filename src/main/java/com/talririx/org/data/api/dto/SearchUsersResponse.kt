/*
 * Search reply with a required success flag and a user list defaulting to empty.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchUsersResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "users") val users: List<SearchUserDto> = emptyList(),
)
