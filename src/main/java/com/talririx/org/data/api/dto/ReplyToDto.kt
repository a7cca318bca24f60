/*
 * Holds the message a reply points to, mapped from JSON keys; id and type are required, the rest
 * have defaults.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReplyToDto(
    @Json(name = "_id") val id: String,
    @Json(name = "type") val type: String,
    @Json(name = "text") val text: String = "",
    @Json(name = "sender") val sender: String? = null,
    @Json(name = "media") val media: MediaDto? = null,
)
