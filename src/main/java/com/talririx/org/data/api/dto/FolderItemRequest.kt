/*
 * Pairs a type string with an id, and both are required JSON keys with the same names.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FolderItemRequest(
    @Json(name = "type") val type: String,
    @Json(name = "id")   val id: String
)
