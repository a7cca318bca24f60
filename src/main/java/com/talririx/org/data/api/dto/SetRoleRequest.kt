/*
 * Request body carrying a single required role string under the JSON key role.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SetRoleRequest(
    @Json(name = "role") val role: String,
)
