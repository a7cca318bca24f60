package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

/**
 * One signed-in device. key identifies the session for termination; client and appVersion are
 * what the device reported in its X-Client / X-App-Version headers.
 */
data class SessionDto(
    @Json(name = "key") val key: String,
    @Json(name = "isCurrent") val isCurrent: Boolean = false,
    @Json(name = "createdAt") val createdAt: String? = null,
    @Json(name = "lastActiveAt") val lastActiveAt: String? = null,
    @Json(name = "client") val client: String? = null,
    @Json(name = "appVersion") val appVersion: String? = null,
    @Json(name = "ip") val ip: String? = null,
)
