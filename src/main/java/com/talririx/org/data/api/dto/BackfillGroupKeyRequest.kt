/*
 * Request body that pairs an integer version with a list of BackfillEntryDto entries; both are
 * required.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BackfillGroupKeyRequest(
    @Json(name = "version") val version: Int,
    @Json(name = "entries") val entries: List<BackfillEntryDto>
)
