/*
 * Response carrying success, added and replaced; fields absent from the JSON fall back to false
 * and 0.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BackfillGroupKeyResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "added") val added: Int = 0,
    @Json(name = "replaced") val replaced: Int = 0
)
