package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Payload describing an incoming call from a peer.
 */
@JsonClass(generateAdapter = true)
data class IncomingCallEvent(
    @Json(name = "chatId") val chatId: String,
    @Json(name = "callerId") val callerId: String,
    @Json(name = "callerName") val callerName: String,
    @Json(name = "callerAvatar") val callerAvatar: String? = null,
)
