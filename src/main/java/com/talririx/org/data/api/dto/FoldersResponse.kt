/*
 * JSON response body with a required success flag and a folder list that defaults to empty.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FoldersResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "folders") val folders: List<FolderDto> = emptyList()
)
