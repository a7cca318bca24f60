package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

/**
 * DTO for public user data.
 *
 * Carries block-state booleans.
 */
data class PublicProfileDto(
    @Json(name = "id")           val id: String,
    @Json(name = "name")         val name: String,
    @Json(name = "username")     val username: String? = null,
    @Json(name = "avatar")       val avatar: String? = null,
    @Json(name = "bio")          val bio: String? = null,
    @Json(name = "bioEntities")  val bioEntities: List<TextEntityDto>? = null,
    @Json(name = "birthday")     val birthday: String? = null,
    @Json(name = "isOnline")     val isOnline: Boolean? = null,
    @Json(name = "lastSeen")     val lastSeen: String? = null,
    @Json(name = "isBlocked")    val isBlocked: Boolean = false,
    @Json(name = "iBlockedThem") val iBlockedThem: Boolean = false,
)
