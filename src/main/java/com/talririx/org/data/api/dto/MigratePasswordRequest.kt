/*
 * Request body with a password, auth key, salt and encrypted key backup; each JSON name equals its
 * property name, and none is optional.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MigratePasswordRequest(
    @Json(name = "password")          val password: String,
    @Json(name = "authKey")           val authKey: String,
    @Json(name = "salt")              val salt: String,
    @Json(name = "encryptedKeyBackup") val encryptedKeyBackup: String,
)
