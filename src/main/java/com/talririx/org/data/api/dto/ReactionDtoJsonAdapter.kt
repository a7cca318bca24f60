/*
 * Converts ReactionDto to and from a JSON object with two required strings, emoji and user, using
 * one Moshi String adapter for both. fromJson accepts keys in any order, keeps the last value of a
 * repeated key and skips unknown keys. It checks that both keys are present only after the object
 * closes. toJson always writes both fields, emoji first.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReactionDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ReactionDto>() {
    /**
     * The indices match the when branches below: 0 is emoji and 1 is user, while selectName
     * returns -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("emoji", "user")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "emoji")

    override fun toString(): String =
        "GeneratedJsonAdapter(ReactionDto)"

    override fun fromJson(reader: JsonReader): ReactionDto {
        reader.beginObject()
        var emoji: String? = null
        var user: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here with unexpectedNull. An absent key fails only
                // after the loop, with missingProperty.
                0 -> emoji = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("emoji", "emoji", reader)

                1 -> user = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("user", "user", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ReactionDto(
            emoji = emoji ?: throw Util.missingProperty("emoji", "emoji", reader),
            user = user ?: throw Util.missingProperty("user", "user", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReactionDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("emoji")
        stringAdapter.toJson(writer, value_.emoji)
        writer.name("user")
        stringAdapter.toJson(writer, value_.user)
        writer.endObject()
    }
}
