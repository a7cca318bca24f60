/*
 * Request body with optional name and emoji, both defaulting to null and mapped to same-named JSON
 * keys.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateFolderRequest(
    @Json(name = "name") val name: String? = null,
    @Json(name = "emoji") val emoji: String? = null,
)
