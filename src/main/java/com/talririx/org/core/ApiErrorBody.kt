/*
 * Holds the optional message, error text and validation-error list of an error response.
 */
package com.talririx.org.core

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiErrorBody(
    val message: String? = null,
    val error: String? = null,
    val errors: List<ApiValidationError>? = null,
)
