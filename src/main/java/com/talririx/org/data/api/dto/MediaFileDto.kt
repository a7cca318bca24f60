/*
 * Holds a media file record for JSON, where only url is required, id comes from the "_id" key, and
 * every other field falls back to null or false.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MediaFileDto(
    @Json(name = "_id") val id: String? = null,
    @Json(name = "url") val url: String,
    @Json(name = "filename") val filename: String? = null,
    @Json(name = "mimeType") val mimeType: String? = null,
    @Json(name = "encrypted") val encrypted: Boolean = false,
    @Json(name = "size") val size: Long? = null,
    @Json(name = "originalMimeType") val originalMimeType: String? = null,
    @Json(name = "originalName") val originalName: String? = null,
)
