/*
 * Reads and writes UnregisterDeviceRequest as a JSON object holding one required string, fcmToken.
 * fromJson scans every name, keeps fcmToken and skips all others. It throws if the value is null
 * or never appears. toJson writes the single field and rejects a null value.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UnregisterDeviceRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UnregisterDeviceRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("fcmToken")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "fcmToken")

    override fun toString(): String = "GeneratedJsonAdapter(UnregisterDeviceRequest)"

    override fun fromJson(reader: JsonReader): UnregisterDeviceRequest {
        // Stays null until fcmToken is read, which lets the missing-field check after endObject
        // tell an absent field from a present one.
        var fcmToken: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> fcmToken = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("fcmToken", "fcmToken", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UnregisterDeviceRequest(
            fcmToken = fcmToken ?: throw Util.missingProperty("fcmToken", "fcmToken", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: UnregisterDeviceRequest?) {
        // A null value throws rather than writing JSON null; callers that need null output must
        // wrap this adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fcmToken")
        stringAdapter.toJson(writer, value_.fcmToken)
        writer.endObject()
    }
}
