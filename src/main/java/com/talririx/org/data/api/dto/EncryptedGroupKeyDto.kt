/*
 * Describes one device's encrypted group key in JSON form; only version may be absent or null, and
 * it defaults to null.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EncryptedGroupKeyDto(
    @Json(name = "deviceId") val deviceId: String,
    @Json(name = "version") val version: Int? = null,
    @Json(name = "wrappedByUserId") val wrappedByUserId: String,
    @Json(name = "wrappedByDeviceId") val wrappedByDeviceId: String,
    @Json(name = "encryptedKey") val encryptedKey: String,
)
