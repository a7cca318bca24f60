/*
 * Holds one participant entry read from a JSON object: a required _id and role, an optional user,
 * two flags defaulting to false, and three optional text fields.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only id and role lack both null and defaults, so a JSON object without _id or role cannot become
 * a ParticipantDto.
 */
@JsonClass(generateAdapter = true)
data class ParticipantDto(
    @param:Json(name = "_id") val id: String,
    @param:Json(name = "user") val user: ChatUserDto?,
    @param:Json(name = "role") val role: String,
    @param:Json(name = "isPinned") val isPinned: Boolean = false,
    @param:Json(name = "isMuted") val isMuted: Boolean = false,
    @param:Json(name = "joinedAt") val joinedAt: String? = null,
    @param:Json(name = "leftAt") val leftAt: String? = null,
    @param:Json(name = "lastReadMessage") val lastReadMessage: String? = null
)
