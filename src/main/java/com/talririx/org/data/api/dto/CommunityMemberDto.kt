/*
 * Models one member entry of a community's JSON: an optional user reference, role names, a
 * nickname and join time text, with every field defaulted so any subset parses.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommunityMemberDto(
    @Json(name = "user") val user: CommunityUserRefDto? = null,
    @Json(name = "roles") val roles: List<String> = emptyList(),
    @Json(name = "nickname") val nickname: String? = null,
    @Json(name = "joinedAt") val joinedAt: String? = null
)
