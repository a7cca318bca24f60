/*
 * Reads and writes ToggleReactionRequest as a JSON object with one required string field, emoji.
 * fromJson ignores unknown names by skipping both the name and its value. It throws if emoji is
 * null or missing. toJson refuses a null value unless the adapter is wrapped with nullSafe.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ToggleReactionRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ToggleReactionRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("emoji")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "emoji")

    override fun toString(): String = "GeneratedJsonAdapter(ToggleReactionRequest)"

    override fun fromJson(reader: JsonReader): ToggleReactionRequest {
        var emoji: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for emoji and -1 for any other name, so {"emoji":"x","extra":1}
            // yields emoji x and drops extra.
            when (reader.selectName(options)) {
                0 -> emoji = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("emoji", "emoji", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ToggleReactionRequest(
            emoji = emoji ?: throw Util.missingProperty("emoji", "emoji", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: ToggleReactionRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("emoji")
        stringAdapter.toJson(writer, value_.emoji)
        writer.endObject()
    }
}
