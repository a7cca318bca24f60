/*
 * Both fields have defaults, so absent JSON fields decode as success true and an empty reactions
 * list.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ToggleReactionResponse(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "reactions") val reactions: List<ReactionDto> = emptyList(),
)
