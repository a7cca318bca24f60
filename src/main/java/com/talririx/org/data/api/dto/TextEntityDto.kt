package com.talririx.org.data.api.dto

import com.squareup.moshi.Json

/**
 * A formatted span of a text (a profile's bio): [type] is bold, italic, underline, strikethrough,
 * code, url or text_link; [offset] and [length] count UTF-16 units; [url] is the target of a
 * text_link.
 */
data class TextEntityDto(
    @Json(name = "type")   val type: String,
    @Json(name = "offset") val offset: Int,
    @Json(name = "length") val length: Int,
    @Json(name = "url")    val url: String? = null,
)
