/*
 * Holds an upload result: a success flag, the avatar string and a nullable original, all required
 * by the constructor.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AvatarUploadResponse(
    @Json(name = "success")  val success:  Boolean,
    @Json(name = "avatar")   val avatar:   String,
    @Json(name = "original") val original: String?,
)
