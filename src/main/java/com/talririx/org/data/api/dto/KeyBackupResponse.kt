package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Encrypted key backup as returned by the server.
 */
@JsonClass(generateAdapter = true)
data class KeyBackupResponse(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "encryptedKeyBackup") val encryptedKeyBackup: String? = null,
    @Json(name = "backupVersion") val backupVersion: Int = 1,
    @Json(name = "salt") val salt: String? = null,
)
