/*
 * Request body for adding a contact, with a required firstName and an optional lastName.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddContactRequest(
    @Json(name = "firstName") val firstName: String,
    @Json(name = "lastName") val lastName: String? = null
)
