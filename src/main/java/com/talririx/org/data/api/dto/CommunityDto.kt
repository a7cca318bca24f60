/*
 * Models a community as exchanged in JSON, with _id and name required and every other property
 * optional; Moshi generates its adapter, and an absent members list becomes empty and an absent
 * isPublic becomes false.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommunityDto(
    @Json(name = "_id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "description") val description: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "banner") val banner: String? = null,
    @Json(name = "owner") val owner: String? = null,
    @Json(name = "inviteCode") val inviteCode: String? = null,
    @Json(name = "members") val members: List<CommunityMemberDto> = emptyList(),
    @Json(name = "isPublic") val isPublic: Boolean = false
)
