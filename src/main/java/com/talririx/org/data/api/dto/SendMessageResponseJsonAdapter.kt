/*
 * Converts SendMessageResponse to and from JSON. fromJson matches keys against options by index
 * and skips unknown keys. It rejects an explicit null for either field as soon as it is read. A
 * field that never appears fails only after the whole object has been consumed. toJson writes
 * success and then message.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SendMessageResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SendMessageResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "success")
    private val messageDtoAdapter: JsonAdapter<MessageDto> = moshi.adapter(MessageDto::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): SendMessageResponse {
        // Here null means not seen yet. Both fields are required, so there is no mask or
        // reflective constructor path.
        var success: Boolean? = null
        var message: MessageDto? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
                // The nested object is parsed by whatever MessageDto adapter Moshi supplies. A
                // duplicate key keeps the last value.
                1 -> message = messageDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // A missing success is reported before a missing message, even if both are absent.
        return SendMessageResponse(
            success = success ?: throw Util.missingProperty("success", "success", reader),
            message = message ?: throw Util.missingProperty("message", "message", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: SendMessageResponse?) {
        // A null response throws instead of writing a JSON null.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success"); booleanAdapter.toJson(writer, value.success)
        writer.name("message"); messageDtoAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SendMessageResponse)"
}
