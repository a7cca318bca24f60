/*
 * Describes a channel read from JSON, where the key _id fills id; position, isPrivate and the
 * nullable fields may be absent and then take their defaults.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChannelDto(
    @Json(name = "_id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "type") val type: String,
    @Json(name = "position") val position: Int = 0,
    @Json(name = "topic") val topic: String? = null,
    @Json(name = "category") val category: String? = null,
    @Json(name = "isPrivate") val isPrivate: Boolean = false,
    @Json(name = "lastMessage") val lastMessage: String? = null,
)
