/*
 * Converts ParticipantDto to and from JSON objects with Moshi. fromJson matches each key by its
 * position in the options table and reads the value with the adapter for its type. Each defaulted
 * field it reads clears one bit in a mask, and after the object ends the mask picks either the
 * plain constructor or a cached reflective defaults constructor. toJson writes all eight keys in a
 * fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ParticipantDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ParticipantDto>() {
    /**
     * selectName returns the position of a key in this list, so the order here must match the
     * branch numbers in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("_id", "user", "role", "isPinned", "isMuted", "joinedAt", "leftAt",
            "lastReadMessage")

    /**
     * Shared by id and role; a JSON null read through it throws instead of being stored.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val nullableChatUserDtoAdapter: JsonAdapter<ChatUserDto?> =
        moshi.adapter(ChatUserDto::class.java, emptySet(), "user")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "isPinned")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "joinedAt")

    /**
     * Looked up on the first call that needs defaults and reused after that; if two threads race,
     * both store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ParticipantDto>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ParticipantDto").append(')')
    }

    override fun fromJson(reader: JsonReader): ParticipantDto {
        var id: String? = null
        var user: ChatUserDto? = null
        var role: String? = null
        // Starts at false, not null, so the !! below cannot fail; whether this value or the
        // declared default is used is decided by the mask.
        var isPinned: Boolean? = false
        var isMuted: Boolean? = false
        var joinedAt: String? = null
        var leftAt: String? = null
        var lastReadMessage: String? = null
        // All bits start set, and each defaulted field read clears its own bit, from isPinned 0x08
        // to lastReadMessage 0x80. Bits 0x01 to 0x04 for id, user and role are never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName consumes the key and skipValue discards its whole value, including
                    // nested objects or arrays.
                    reader.skipValue()
                }
                0 -> {
                    // A present _id with a JSON null fails here; an absent _id fails later, at
                    // construction.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "_id",
                        reader)
                }
                1 -> {
                    user = nullableChatUserDtoAdapter.fromJson(reader)
                }
                2 -> {
                    role = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role",
                        "role", reader)
                }
                3 -> {
                    isPinned = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPinned",
                        "isPinned", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    isMuted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isMuted",
                        "isMuted", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    joinedAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    leftAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    lastReadMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
            }
        }
        reader.endObject()
        // Clearing 0x08, 0x10, 0x20, 0x40 and 0x80 from -1 gives 0xffffff07, so this branch runs
        // only when all five defaulted keys appeared in the JSON.
        if (mask0 == 0xffffff07.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return ParticipantDto(
                id = id ?: throw Util.missingProperty("id", "_id", reader),
                user = user,
                role = role ?: throw Util.missingProperty("role", "role", reader),
                isPinned = isPinned!!,
                isMuted = isMuted!!,
                joinedAt = joinedAt,
                leftAt = leftAt,
                lastReadMessage = lastReadMessage
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ParticipantDto> = this.constructorRef ?:
            ParticipantDto::class.java.getDeclaredConstructor(String::class.java,
            ChatUserDto::class.java, String::class.java, Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
            String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Bits still set in mask0 tell the constructor which parameters take their declared
            // defaults. For example, JSON without isMuted leaves 0x10 set, giving 0xffffff17, so
            // isMuted becomes false. The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "_id", reader),
                user,
                role ?: throw Util.missingProperty("role", "role", reader),
                isPinned,
                isMuted,
                joinedAt,
                leftAt,
                lastReadMessage,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ParticipantDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null values go through the nullable adapters, so every key is still named even when its
        // value is null.
        writer.beginObject()
        writer.name("_id")
        stringAdapter.toJson(writer, value.id)
        writer.name("user")
        nullableChatUserDtoAdapter.toJson(writer, value.user)
        writer.name("role")
        stringAdapter.toJson(writer, value.role)
        writer.name("isPinned")
        booleanAdapter.toJson(writer, value.isPinned)
        writer.name("isMuted")
        booleanAdapter.toJson(writer, value.isMuted)
        writer.name("joinedAt")
        nullableStringAdapter.toJson(writer, value.joinedAt)
        writer.name("leftAt")
        nullableStringAdapter.toJson(writer, value.leftAt)
        writer.name("lastReadMessage")
        nullableStringAdapter.toJson(writer, value.lastReadMessage)
        writer.endObject()
    }
}
