/*
 * Holds one required fcmToken string, mapped to the JSON name fcmToken.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UnregisterDeviceRequest(
    @Json(name = "fcmToken") val fcmToken: String,
)
