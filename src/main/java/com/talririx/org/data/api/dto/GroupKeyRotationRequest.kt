/*
 * Request body holding an optional expected version and an optional list of new encrypted group
 * keys, both defaulting to null.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GroupKeyRotationRequest(
    @Json(name = "expectedVersion") val expectedVersion: Int? = null,
    @Json(name = "newEncryptedGroupKeys") val newEncryptedGroupKeys: List<EncryptedGroupKeyDto>? = null
)
