/*
 * Holds eight privacy settings as strings, each defaulting to "everyone". PrivacyDtoJsonAdapter
 * reads it so that a field missing from the JSON takes that default, while an explicit null is
 * rejected.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PrivacyDto(
    @Json(name = "onlineStatus") val onlineStatus: String = "everyone",
    @Json(name = "avatar")       val avatar:       String = "everyone",
    @Json(name = "birthday")     val birthday:     String = "everyone",
    @Json(name = "bio")          val bio:          String = "everyone",
    @Json(name = "username")     val username:     String = "everyone",
    @Json(name = "calls")        val calls:        String = "everyone",
    @Json(name = "groups")       val groups:       String = "everyone",
    @Json(name = "dm")           val dm:           String = "everyone",
)
