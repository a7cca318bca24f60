/*
 * Pairs a required success flag with a required channel, both read from keys of the same name.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VoiceJoinResponse(
    @param:Json(name = "success") val success: Boolean,
    @param:Json(name = "channel") val channel: VoiceChannelDto,
)
