/*
 * Converts UpdatePrivacyResponse to and from JSON, delegating the boolean and the nested
 * PrivacyDto to adapters obtained from Moshi once at construction. Reading gathers both fields
 * into nullable locals and skips unknown names. It builds the response only when both fields were
 * present and non-null. Writing always emits success and then privacy.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UpdatePrivacyResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UpdatePrivacyResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "privacy")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "success")

    private val privacyDtoAdapter: JsonAdapter<PrivacyDto> = moshi.adapter(PrivacyDto::class.java,
            emptySet(), "privacy")

    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("UpdatePrivacyResponse").append(')') }

    override fun fromJson(reader: JsonReader): UpdatePrivacyResponse {
        // Nullable locals let a missing name be detected after the loop, since a plain Boolean has
        // no spare value to mark absence.
        var success: Boolean? = null
        var privacy: PrivacyDto? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A name present with a JSON null value fails here with unexpectedNull, which is a
                // different error from a name that never appears.
                0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                        "success", reader)
                1 -> privacy = privacyDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("privacy",
                        "privacy", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A field still null after the loop was never seen, so missingProperty is thrown; for
        // example {"success": true} fails on privacy.
        return UpdatePrivacyResponse(
            success = success ?: throw Util.missingProperty("success", "success", reader),
            privacy = privacy ?: throw Util.missingProperty("privacy", "privacy", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UpdatePrivacyResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("privacy")
        privacyDtoAdapter.toJson(writer, value.privacy)
        writer.endObject()
    }
}
