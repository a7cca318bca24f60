/*
 * Holds the privacy settings sent in an update request, each serialized under its JSON name; every
 * field defaults to null, so a request can be built with any subset of them set.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdatePrivacyRequest(
    @Json(name = "onlineStatus") val onlineStatus: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "birthday") val birthday: String? = null,
    @Json(name = "bio") val bio: String? = null,
    @Json(name = "username") val username: String? = null,
    @Json(name = "calls") val calls: String? = null,
    @Json(name = "groups") val groups: String? = null,
    @Json(name = "dm") val dm: String? = null,
)
