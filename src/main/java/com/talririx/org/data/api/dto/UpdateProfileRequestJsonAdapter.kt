/*
 * Converts UpdateProfileRequest to and from JSON, using a string adapter for name and a nullable
 * one for username and bio. Reading skips unknown names and requires name to appear with a
 * non-null value. The other two fields may be absent or null and then stay null. Writing emits all
 * three names in order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UpdateProfileRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UpdateProfileRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "username", "bio")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "username")

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("UpdateProfileRequest").append(')') }

    override fun fromJson(reader: JsonReader): UpdateProfileRequest {
        var name: String? = null
        var username: String? = null
        var bio: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for name throws unexpectedNull here, while a name that never appears
                // is caught after the loop by missingProperty.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                        reader)
                // An absent username or bio and a null one both leave the local null, so the two
                // cases cannot be told apart after reading.
                1 -> username = nullableStringAdapter.fromJson(reader)
                2 -> bio = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The constructor declares no defaults, so it is called directly with whatever was read
        // and no mask or reflective constructor is needed.
        return UpdateProfileRequest(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            username = username,
            bio = bio
        )
    }

    /**
     * Null is rejected rather than written; username and bio names are written even when their
     * values are null.
     */
    override fun toJson(writer: JsonWriter, value: UpdateProfileRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("username")
        nullableStringAdapter.toJson(writer, value.username)
        writer.name("bio")
        nullableStringAdapter.toJson(writer, value.bio)
        writer.endObject()
    }
}
