/*
 * Request body pairing a message id with an action string for Moshi serialization.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

data class PinMessageRequest(
    @Json(name = "messageId") val messageId: String,
    @Json(name = "action")    val action:    String
)
