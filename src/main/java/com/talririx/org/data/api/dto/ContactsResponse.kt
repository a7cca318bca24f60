package com.talririx.org.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A missing "contacts" key yields an empty list; "success" has no default.
 */
@JsonClass(generateAdapter = true)
data class ContactsResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "contacts") val contacts: List<ContactDto> = emptyList(),
)
