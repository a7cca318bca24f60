/*
 * Reads and writes VoiceJoinResponse as a JSON object with the keys success and channel. Neither
 * property has a default, so there is no mask or reflected constructor. fromJson skips unknown
 * keys, throws on a null or missing value, and then calls the constructor directly. The nested
 * channel object is parsed by the adapter Moshi supplies for VoiceChannelDto, so that type's rules
 * for _id, name and voiceMembers apply inside it.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VoiceJoinResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VoiceJoinResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "channel")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")

    private val voiceChannelDtoAdapter: JsonAdapter<VoiceChannelDto> =
        moshi.adapter(VoiceChannelDto::class.java, emptySet(), "channel")

    override fun toString(): String = "GeneratedJsonAdapter(VoiceJoinResponse)"

    override fun fromJson(reader: JsonReader): VoiceJoinResponse {
        reader.beginObject()
        var success: Boolean? = null
        var channel: VoiceChannelDto? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws here, while false is accepted as a real value.
                    success = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("success", "success", reader)
                }
                1 -> {
                    channel = voiceChannelDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("channel", "channel", reader)
                }
            }
        }
        reader.endObject()

        // The missing-key checks run after endObject, so the whole object, including any skipped
        // keys, is consumed before an error is raised.
        if (success == null) {
            throw Util.missingProperty("success", "success", reader)
        }
        if (channel == null) {
            throw Util.missingProperty("channel", "channel", reader)
        }

        return VoiceJoinResponse(
            success = success,
            channel = channel,
        )
    }

    override fun toJson(writer: JsonWriter, value: VoiceJoinResponse?) {
        // A null response cannot be written; callers must wrap the adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("channel")
        voiceChannelDtoAdapter.toJson(writer, value.channel)
        writer.endObject()
    }
}
