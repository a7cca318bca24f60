/*
 * Carries success and availability flags plus optional version, notes and URL, and a mandatory
 * flag that defaults to false.
 */
package com.talririx.org.data.api.dto

data class UpdateCheckResponse(
    val success: Boolean,
    val available: Boolean,
    val version: String? = null,
    val versionCode: Int? = null,
    val notes: String? = null,
    val mandatory: Boolean = false,
    val url: String? = null,
)
