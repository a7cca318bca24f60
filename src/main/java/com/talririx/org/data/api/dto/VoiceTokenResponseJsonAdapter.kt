/*
 * Reads and writes VoiceTokenResponse as a JSON object with success, token and url, all required
 * and non-null. While the object is read, each value sits in a nullable local. After endObject, a
 * null that remains can only mean its key never appeared.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [VoiceTokenResponse].
 */
class VoiceTokenResponseJsonAdapter(moshi: Moshi) : JsonAdapter<VoiceTokenResponse>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("success", "token", "url")

    /**
     * Requested for the primitive type, so a JSON null reaches fromJson as null rather than as a
     * boxed default.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "success"
    )
    /**
     * This one adapter serves both the token and url keys.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "token")

    override fun toString(): String = "GeneratedJsonAdapter(VoiceTokenResponse)"

    /**
     * A key given as JSON null fails at once with unexpectedNull. A key that is absent fails only
     * after the whole object is read, through missingProperty. Unknown keys are skipped, and a
     * repeated key keeps the last value.
     */
    override fun fromJson(reader: JsonReader): VoiceTokenResponse {
        var success: Boolean? = null
        var token: String? = null
        var url: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> success = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "success",
                        "success",
                        reader
                    )
                1 -> token = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "token",
                        "token",
                        reader
                    )
                2 -> url = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "url",
                        "url",
                        reader
                    )
            }
        }
        reader.endObject()

        // A missing key throws here; for example, {"success":true,"token":"t"} fails on url.
        return VoiceTokenResponse(
            success = success
                ?: throw Util.missingProperty("success", "success", reader),
            token = token
                ?: throw Util.missingProperty("token", "token", reader),
            url = url
                ?: throw Util.missingProperty("url", "url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: VoiceTokenResponse?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        // Always writes all three keys in the order success, token, url.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)

        writer.name("token")
        stringAdapter.toJson(writer, value.token)

        writer.name("url")
        stringAdapter.toJson(writer, value.url)

        writer.endObject()
    }
}
