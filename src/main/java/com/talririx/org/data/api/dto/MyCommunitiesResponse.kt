/*
 * Response with a success flag and a community list that becomes empty when the key is absent.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MyCommunitiesResponse(
    @Json(name = "success")     val success: Boolean,
    @Json(name = "communities") val communities: List<CommunityDto> = emptyList(),
)
