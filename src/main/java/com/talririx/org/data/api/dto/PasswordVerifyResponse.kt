package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// 비밀번호 검증 응답
@JsonClass(generateAdapter = true)
data class PasswordVerifyResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "required") val required: Boolean = false,
    @Json(name = "hint") val hint: String? = null,
    @Json(name = "message") val message: String? = null
)
