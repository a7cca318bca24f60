/*
 * Holds one folder read from JSON, where "_id" maps to id and emoji, position, isDefault and items
 * fall back to defaults when absent.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FolderDto(
    @Json(name = "_id")     val id: String,
    @Json(name = "name")    val name: String,
    @Json(name = "emoji")   val emoji: String = "📁",
    @Json(name = "position") val position: Int = 0,
    @Json(name = "isDefault") val isDefault: Boolean = false,
    @Json(name = "items")   val items: List<FolderItemDto> = emptyList()
)
