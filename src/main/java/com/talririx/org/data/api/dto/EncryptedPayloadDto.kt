/*
 * Pairs a device id with a text payload in JSON; both fields are required.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EncryptedPayloadDto(
    @Json(name = "deviceId") val deviceId: String,
    @Json(name = "text") val text: String,
)
