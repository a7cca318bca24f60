/*
 * Request body naming the user to add to a call.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddToCallRequest(
    @Json(name = "targetUserId") val targetUserId: String
)
