package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// 비밀번호 상태 응답
@JsonClass(generateAdapter = true)
data class PasswordStatusResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "enabled") val enabled: Boolean,
    @Json(name = "hint") val hint: String? = null,
    @Json(name = "email") val email: String? = null,
    @Json(name = "hasBackup") val hasBackup: Boolean = false,
    @Json(name = "authVersion") val authVersion: Int = 1,
    @Json(name = "salt") val salt: String? = null,
    @Json(name = "backupVersion") val backupVersion: Int = 1,
    @Json(name = "cloudPasswordMigration") val cloudPasswordMigration: Boolean = false
)
