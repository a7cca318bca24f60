/*
 * The server's reply to a sent message: a success flag plus the resulting message, and neither
 * field has a default.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendMessageResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "message") val message: MessageDto,
)
