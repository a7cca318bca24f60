/*
 * Response body with a success flag and a list of pinned messages, defaulting to true and an empty
 * list.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

data class PinMessageResponse(
    @Json(name = "success")        val success:        Boolean = true,
    @Json(name = "pinnedMessages") val pinnedMessages: List<MessageDto> = emptyList()
)
