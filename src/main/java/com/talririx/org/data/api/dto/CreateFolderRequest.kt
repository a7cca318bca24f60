/*
 * Request body holding a folder name and an emoji that defaults to a folder icon.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateFolderRequest(
    @Json(name = "name") val name: String,
    @Json(name = "emoji") val emoji: String = "📁",
)
