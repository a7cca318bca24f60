/*
 * Holds one folder entry as a required type string and id.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FolderItemDto(
    @Json(name = "type") val type: String,
    @Json(name = "id")   val id: String
)
