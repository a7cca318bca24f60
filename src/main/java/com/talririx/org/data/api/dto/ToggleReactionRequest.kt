/*
 * Holds one required emoji string, mapped to the JSON name emoji.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ToggleReactionRequest(
    @Json(name = "emoji") val emoji: String,
)
