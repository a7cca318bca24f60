/*
 * Holds one validation error's optional msg text from an error body's list.
 */
package com.talririx.org.core

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiValidationError(
    val msg: String? = null,
)
