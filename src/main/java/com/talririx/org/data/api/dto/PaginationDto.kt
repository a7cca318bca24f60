package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

/**
 * Paging info of a message list: whether older messages exist.
 */
data class PaginationDto(
    @Json(name = "hasMore") val hasMore: Boolean = false,
)
