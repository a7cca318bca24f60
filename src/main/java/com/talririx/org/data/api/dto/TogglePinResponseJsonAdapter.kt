/*
 * Converts TogglePinResponse to and from a JSON object with two required boolean fields, success
 * and isPinned. fromJson matches each name against options by index and reads both values through
 * one shared boolean adapter. It skips unknown names and fails when either field is null or
 * absent. toJson writes both fields in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TogglePinResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TogglePinResponse>() {
    /**
     * Index order here must match the when branches in fromJson: 0 is success and 1 is isPinned.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "isPinned")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

    override fun toString(): String = "GeneratedJsonAdapter(TogglePinResponse)"

    override fun fromJson(reader: JsonReader): TogglePinResponse {
        // Nullable locals tell a field never seen apart from one read as false. A repeated name
        // overwrites the earlier value.
        var success: Boolean? = null
        var isPinned: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> success = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("success", "success", reader)
                1 -> isPinned = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isPinned", "isPinned", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing-field checks run only after endObject, so an object such as {"success":true} is
        // fully consumed and then fails on isPinned.
        return TogglePinResponse(
            success = success ?: throw Util.missingProperty("success", "success", reader),
            isPinned = isPinned ?: throw Util.missingProperty("isPinned", "isPinned", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: TogglePinResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("isPinned")
        booleanAdapter.toJson(writer, value_.isPinned)
        writer.endObject()
    }
}
