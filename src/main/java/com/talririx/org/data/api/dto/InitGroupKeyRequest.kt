package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Initial upload of encrypted group keys.
 */
@JsonClass(generateAdapter = true)
data class InitGroupKeyRequest(
    @Json(name = "encryptedGroupKeys") val encryptedGroupKeys: List<EncryptedGroupKeyDto>,
)
