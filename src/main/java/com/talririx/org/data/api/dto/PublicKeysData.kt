/*
 * Holds encryption and signature public keys, a fingerprint and an update time as nullable
 * strings. It also carries a list of device key entries, which defaults to empty when absent.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PublicKeysData(
    @Json(name = "encPublicKey")    val encPublicKey:    String? = null,
    @Json(name = "sigPublicKey")    val sigPublicKey:    String? = null,
    @Json(name = "keyFingerprint")  val keyFingerprint:  String? = null,
    @Json(name = "keyUpdatedAt")    val keyUpdatedAt:    String? = null,
    @Json(name = "devices")         val devices:         List<DeviceKeyDto> = emptyList()
)
