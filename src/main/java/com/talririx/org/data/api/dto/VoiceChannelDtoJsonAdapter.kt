/*
 * Converts VoiceChannelDto to and from JSON and maps the _id key to id. fromJson requires id and
 * name and rejects a JSON null for any of the three fields. It uses bit 2 of a mask to note
 * whether voiceMembers appeared. If that key is absent, a cached reflected constructor supplies
 * the empty-list default. toJson writes all three keys and hands each member list to the element
 * adapter resolved from Moshi.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VoiceChannelDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VoiceChannelDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("_id", "name", "voiceMembers")

    /**
     * This single adapter serves both id and name.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Builds the parameterized List type so that Moshi resolves a list adapter that uses the
     * VoiceMemberDto adapter for each element.
     */
    private val listOfVoiceMemberDtoAdapter: JsonAdapter<List<VoiceMemberDto>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, VoiceMemberDto::class.java),
            emptySet(),
            "voiceMembers",
        )

    @Volatile
    private var constructorRef: Constructor<VoiceChannelDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(VoiceChannelDto)"

    override fun fromJson(reader: JsonReader): VoiceChannelDto {
        reader.beginObject()
        var id: String? = null
        var name: String? = null
        var voiceMembers: List<VoiceMemberDto>? = null
        // Only bit 2 is used here, for voiceMembers; id and name have no defaults and are checked
        // for null after parsing.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "_id", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                2 -> {
                    // An explicit null list throws rather than falling back to the empty default;
                    // only an absent key gets the default.
                    voiceMembers = listOfVoiceMemberDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("voiceMembers", "voiceMembers", reader)
                    mask = mask and 0x4.inv()
                }
            }
        }
        reader.endObject()

        if (id == null) {
            throw Util.missingProperty("id", "_id", reader)
        }
        if (name == null) {
            throw Util.missingProperty("name", "name", reader)
        }

        // A mask of not 4 means voiceMembers was read, and it was checked as non-null then, so the
        // !! cannot fail here.
        return if (mask == 0x4.inv()) {
            VoiceChannelDto(
                id = id,
                name = name,
                voiceMembers = voiceMembers!!,
            )
        } else {
            // Example: for {"_id":"a","name":"b"} the mask stays -1, so this constructor receives
            // a null list with bit 2 set and fills in emptyList.
            @Suppress("UNCHECKED_CAST")
            val constructorRef0 =
                constructorRef ?: (
                    VoiceChannelDto::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        List::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { constructorRef = it }
                )
            // The arguments follow the declared parameter order: the three properties, the mask,
            // then null for the marker.
            constructorRef0.newInstance(id, name, voiceMembers, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: VoiceChannelDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("_id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("voiceMembers")
        listOfVoiceMemberDtoAdapter.toJson(writer, value.voiceMembers)
        writer.endObject()
    }
}
