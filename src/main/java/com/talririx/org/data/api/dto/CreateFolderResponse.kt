/*
 * Reply to a folder creation: a success flag plus the created folder's data.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateFolderResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "folder")  val folder:  FolderDto,
)
