/*
 * Holds a success flag and a code string returned together.
 */
package com.talririx.org.data.api.dto

data class AdminEntryCodeResponse(
    val success: Boolean,
    val code: String
)
