/*
 * Response to adding a contact: a success flag plus the resulting contact.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddContactResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "contact") val contact: ContactDto
)
