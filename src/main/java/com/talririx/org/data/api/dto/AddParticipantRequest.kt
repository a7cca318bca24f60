package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Adds users to a group; the key rotation fields are sent when the group is end-to-end encrypted.
 */
@JsonClass(generateAdapter = true)
data class AddParticipantRequest(
    @Json(name = "userIds") val userIds: List<String>,
    @Json(name = "expectedVersion") val expectedVersion: Int? = null,
    @Json(name = "newEncryptedGroupKeys") val newEncryptedGroupKeys: List<EncryptedGroupKeyDto>? = null,
)
