/*
 * Holds one chat id, serialized by Moshi under the JSON key chatId.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MarkAllAsReadRequest(
    @Json(name = "chatId") val chatId: String
)
