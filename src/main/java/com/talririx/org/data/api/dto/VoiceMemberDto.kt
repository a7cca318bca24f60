/*
 * Describes one member of a voice channel; every field is optional, so an empty object yields a
 * null user, a null joinedAt and muted false.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VoiceMemberDto(
    @param:Json(name = "user") val user: CommunityUserRefDto? = null,
    @param:Json(name = "joinedAt") val joinedAt: String? = null,
    @param:Json(name = "muted") val muted: Boolean = false,
)
