/*
 * Wraps a required success flag and a required folder object decoded from the "folder" key.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FolderResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "folder")  val folder: FolderDto
)
