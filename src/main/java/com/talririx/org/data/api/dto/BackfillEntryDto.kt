/*
 * Carries three required strings that Moshi serializes under the same JSON key names.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter rejects null or missing values for any field.
 */
@JsonClass(generateAdapter = true)
data class BackfillEntryDto(
    @Json(name = "deviceId") val deviceId: String,
    @Json(name = "wrappedByDeviceId") val wrappedByDeviceId: String,
    @Json(name = "encryptedKey") val encryptedKey: String
)
