/*
 * Holds a channel's id, name and member list; the id comes from the _id key, and members default
 * to an empty list.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VoiceChannelDto(
    @param:Json(name = "_id") val id: String,
    @param:Json(name = "name") val name: String,
    @param:Json(name = "voiceMembers") val voiceMembers: List<VoiceMemberDto> = emptyList(),
)
