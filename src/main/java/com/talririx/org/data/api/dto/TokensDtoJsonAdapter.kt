/*
 * Parses and writes TokensDto as a JSON object with two required strings, access and refresh. Both
 * fields share one string adapter. fromJson matches names by index, skips unknown ones and rejects
 * explicit nulls at once. After the object closes it throws for any field that never appeared.
 * toJson writes access, then refresh.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TokensDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TokensDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("access", "refresh")

    /**
     * One adapter serves both fields, although it is requested with the name access.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "access")

    override fun toString(): String = "GeneratedJsonAdapter(TokensDto)"

    override fun fromJson(reader: JsonReader): TokensDto {
        var access: String? = null
        var refresh: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> access = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("access", "access", reader)
                1 -> refresh = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("refresh", "refresh", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Missing-field checks run only after endObject, so an incomplete object is fully consumed
        // before the error is raised.
        reader.endObject()
        return TokensDto(
            access = access ?: throw Util.missingProperty("access", "access", reader),
            refresh = refresh ?: throw Util.missingProperty("refresh", "refresh", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: TokensDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("access")
        stringAdapter.toJson(writer, value_.access)
        writer.name("refresh")
        stringAdapter.toJson(writer, value_.refresh)
        writer.endObject()
    }
}
