/*
 * Request body for registering a device, carrying its fcmToken, platform, id, two public keys and
 * their fingerprint, serialised by Moshi under the listed key names. If they are not given,
 * cryptoVersion defaults to 2 and capabilities defaults to CryptoCapabilities.SUPPORTED.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterDeviceRequest(
    @Json(name = "fcmToken")     val fcmToken:     String,
    @Json(name = "platform")     val platform:     String,
    @Json(name = "deviceId")     val deviceId:     String,
    @Json(name = "encPublicKey") val encPublicKey: String,
    @Json(name = "sigPublicKey")  val sigPublicKey:   String,
    @Json(name = "keyFingerprint") val keyFingerprint: String,
    @Json(name = "cryptoVersion")  val cryptoVersion:  Int = 2,
    @Json(name = "capabilities")   val capabilities:   List<String> = CryptoCapabilities.SUPPORTED,
)
