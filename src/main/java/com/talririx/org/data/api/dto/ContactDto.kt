package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

/**
 * A saved contact: "_id" is the contact's user id, firstName/lastName the name the owner gave it.
 */
data class ContactDto(
    @Json(name = "_id") val id: String,
    @Json(name = "firstName") val firstName: String,
    @Json(name = "lastName") val lastName: String? = null,
    @Json(name = "username") val username: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
)

/** The name the owner saved the contact under: first name, then last name when given. */
fun ContactDto.aliasName(): String =
    listOfNotNull(firstName, lastName?.takeIf { it.isNotBlank() }).joinToString(" ")
