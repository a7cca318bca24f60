/*
 * Holds the community detail reply: success and community are required, while channels and
 * myPermissions default to empty collections when absent.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommunityDetailResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "community") val community: CommunityDto,
    @Json(name = "channels") val channels: List<ChannelDto> = emptyList(),
    @Json(name = "myPermissions") val myPermissions: Map<String, Boolean> = emptyMap()
)
