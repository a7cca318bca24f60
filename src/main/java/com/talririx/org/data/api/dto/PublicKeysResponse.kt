/*
 * Holds a success flag that defaults to true and the PublicKeysData payload.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PublicKeysResponse(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "keys") val keys: PublicKeysData,
)
