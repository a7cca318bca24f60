/*
 * Holds a chat's latest message as Moshi reads it by JSON name; only _id, sender and type are
 * required, and the rest fall back to the defaults shown.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter's mask bits follow this parameter order.
 */
@JsonClass(generateAdapter = true)
data class LastMessageDto(
    @Json(name = "_id") val id: String,
    @Json(name = "sender") val sender: String,
    @Json(name = "type") val type: String,
    @Json(name = "text") val text: String = "",
    @Json(name = "createdAt") val createdAt: String? = null,
    @Json(name = "media") val media: MediaDto? = null,
    @Json(name = "mediaFiles") val mediaFiles: List<MediaFileDto>? = null,
    @Json(name = "forwardedFrom") val forwardedFrom: ForwardedFromDto? = null,
    @Json(name = "encrypted") val encrypted: Boolean = false
)
