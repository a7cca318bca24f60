package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** A device's published public keys. */
@JsonClass(generateAdapter = true)
data class DeviceKeyDto(
  @Json(name = "deviceId") val deviceId: String,
  @Json(name = "encPublicKey") val encPublicKey: String,
  @Json(name = "sigPublicKey") val sigPublicKey: String,
  @Json(name = "keyFingerprint") val keyFingerprint: String? = null,
  @Json(name = "platform") val platform: String? = null,
  @Json(name = "name") val name: String? = null,
  /** Crypto protocol version the device supports (defaults to 1 when absent). */
  @Json(name = "cryptoVersion") val cryptoVersion: Int = 1,
  /** Crypto feature keys (e.g. "aad"). */
  @Json(name = "capabilities") val capabilities: List<String> = emptyList(),
)
