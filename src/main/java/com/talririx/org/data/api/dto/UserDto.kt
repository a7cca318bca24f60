package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

/**
 * The signed-in user's own profile; "_id" maps to id. The settings blocks may be absent.
 */
data class UserDto(
    @Json(name = "_id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "username") val username: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "bio") val bio: String? = null,
    @Json(name = "notifications") val notifications: NotificationsDto? = null,
    @Json(name = "privacy") val privacy: PrivacyDto? = null,
)
