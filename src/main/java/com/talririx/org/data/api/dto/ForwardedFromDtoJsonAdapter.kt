/*
 * Reads and writes a ForwardedFromDto, whose fields "user" and "chat" are both nullable with null
 * defaults. fromJson clears a mask bit for each key present, even when its value is JSON null. It
 * then uses the direct constructor when both keys were seen, and the cached reflective defaults
 * constructor otherwise. toJson always writes both keys, so null fields come out as JSON null.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ForwardedFromDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ForwardedFromDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("user", "chat")

    private val nullableChatUserDtoAdapter: JsonAdapter<ChatUserDto?> =
            moshi.adapter(ChatUserDto::class.java, emptySet(), "user")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "chat")

    @Volatile
    private var constructorRef: Constructor<ForwardedFromDto>? = null

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("ForwardedFromDto").append(')')
        }

    override fun fromJson(reader: JsonReader): ForwardedFromDto {
        var user: ChatUserDto? = null
        var chat: String? = null
        // Bit 0 stands for user and bit 1 for chat; a cleared bit means that key appeared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    user = nullableChatUserDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    chat = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With both keys present, -1 and 0xfffffffe and 0xfffffffd gives 0xfffffffc. With only
        // chat present, mask0 is 0xfffffffd and the else branch runs.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ForwardedFromDto(
                user = user,
                chat = chat
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<ForwardedFromDto> = this.constructorRef ?:
                    ForwardedFromDto::class.java.getDeclaredConstructor(ChatUserDto::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // The set bits in mask0 tell the defaults constructor which arguments to replace with
            // their declared default. That default is null for both fields, so the result matches
            // what the direct path would build.
            return localConstructor.newInstance(
                user,
                chat,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ForwardedFromDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user")
        nullableChatUserDtoAdapter.toJson(writer, value_.user)
        writer.name("chat")
        nullableStringAdapter.toJson(writer, value_.chat)
        writer.endObject()
    }
}
