package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

/**
 * A user as a community member or voice-channel member refers to it; "_id" maps to id.
 */
data class CommunityUserRefDto(
    @Json(name = "_id") val id: String,
    @Json(name = "name") val name: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
)
