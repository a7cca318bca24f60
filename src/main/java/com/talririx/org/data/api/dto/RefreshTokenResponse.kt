/*
 * Holds the result of a token refresh: a success flag, plus optional tokens and message.
 */
package com.talririx.org.data.api.dto

data class RefreshTokenResponse(
    val success: Boolean,
    val tokens: RefreshTokens? = null,
    val message: String? = null
)
