/*
 * Describes a chat to create. Type and participants are required, while name, description and
 * encrypted group keys default to null when absent.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateChatRequest(
    @Json(name = "type") val type: String,
    @Json(name = "participants") val participants: List<String>,
    @Json(name = "name") val name: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "encryptedGroupKeys") val encryptedGroupKeys: List<EncryptedGroupKeyDto>? = null
)
