/*
 * Wraps the single access token string that a refresh returns.
 */
package com.talririx.org.data.api.dto

data class RefreshTokens(
    val access: String
)
