/*
 * Request body with optional name and description, both defaulting to null and keyed by same-named
 * JSON fields.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateGroupRequest(
    @Json(name = "name") val name: String? = null,
    @Json(name = "description") val description: String? = null,
)
