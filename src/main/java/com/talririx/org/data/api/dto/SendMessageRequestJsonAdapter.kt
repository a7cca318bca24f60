/*
 * Converts SendMessageRequest to and from JSON. fromJson reads the object once, matching each key
 * to an index in options and skipping unknown keys. It records which optional fields actually
 * appeared. If all of them appeared, it calls the normal constructor. Otherwise it calls the
 * Kotlin default-argument constructor through reflection with a bit mask, so absent fields get the
 * data class defaults. toJson always writes all seven fields in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SendMessageRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SendMessageRequest>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "chatId", "type", "text", "encrypted",
            "encryptedPayloads", "replyTo", "forwardFrom",
        )
    /**
     * Moshi uses the last argument only to name the field in error messages, so this one adapter
     * also serves type and text.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "chatId")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "encrypted")
    private val listOfEncryptedPayloadDtoAdapter =
        moshi.adapter<List<EncryptedPayloadDto>>(
            Types.newParameterizedType(List::class.java, EncryptedPayloadDto::class.java),
            emptySet(),
            "encryptedPayloads",
        )
    /**
     * Unlike stringAdapter, a JSON null read through this adapter comes back as null instead of
     * being rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "replyTo")

    /**
     * Caches the reflective constructor lookup. If two threads race here, each just looks it up
     * once and stores an equal result.
     */
    @Volatile
    private var constructorRef: Constructor<SendMessageRequest>? = null

    override fun fromJson(reader: JsonReader): SendMessageRequest {
        var chatId: String? = null
        // These starting values only fill the slots. Whenever a field is absent, its mask bit
        // makes the constructor ignore the passed value and use the class default.
        var type: String? = "text"
        var typeSet = false
        var text: String? = ""
        var textSet = false
        var encrypted: Boolean? = false
        var encryptedSet = false
        var encryptedPayloads: List<EncryptedPayloadDto>? = emptyList()
        var encryptedPayloadsSet = false
        var replyTo: String? = null
        var replyToSet = false
        var forwardFrom: String? = null
        var forwardFromSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                // An explicit null for chatId fails here with unexpectedNull. A chatId that never
                // appears fails later with missingProperty.
                0 -> chatId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chatId", "chatId", reader)
                1 -> { type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader); typeSet = true }
                2 -> { text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader); textSet = true }
                3 -> { encrypted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("encrypted", "encrypted", reader); encryptedSet = true }
                4 -> {
                    encryptedPayloads = listOfEncryptedPayloadDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("encryptedPayloads", "encryptedPayloads", reader)
                    encryptedPayloadsSet = true
                }
                // An explicit null counts as set, so null is passed as is rather than taken from
                // the default.
                5 -> { replyTo = nullableStringAdapter.fromJson(reader); replyToSet = true }
                6 -> { forwardFrom = nullableStringAdapter.fromJson(reader); forwardFromSet = true }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // Fast path: every optional field was present, so no defaults are needed and reflection is
        // skipped.
        if (typeSet && textSet && encryptedSet && encryptedPayloadsSet && replyToSet && forwardFromSet) {
            return SendMessageRequest(
                chatId = chatId ?: throw Util.missingProperty("chatId", "chatId", reader),
                type = type!!,
                text = text!!,
                encrypted = encrypted!!,
                encryptedPayloads = encryptedPayloads!!,
                replyTo = replyTo,
                forwardFrom = forwardFrom,
            )
        }

        var ctor = constructorRef
        if (ctor == null) {
            // This signature is the compiler's default-argument constructor: the seven properties,
            // then the Int mask, then the marker parameter.
            ctor = SendMessageRequest::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                List::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            constructorRef = ctor
        }
        // Each set bit tells the synthetic constructor to use that parameter's default value.
        val mask =
            (if (typeSet) 0 else 0b10) or
            (if (textSet) 0 else 0b100) or
            (if (encryptedSet) 0 else 0b1000) or
            (if (encryptedPayloadsSet) 0 else 0b10000) or
            (if (replyToSet) 0 else 0b100000) or
            (if (forwardFromSet) 0 else 0b1000000)
        // Example: JSON with only chatId and text gives a mask of 2+8+16+32+64 = 122, so type,
        // encrypted, encryptedPayloads, replyTo and forwardFrom take their defaults. Bit 0, for
        // chatId, is never set, because chatId is required.
        return ctor.newInstance(
            chatId ?: throw Util.missingProperty("chatId", "chatId", reader),
            type, text, encrypted, encryptedPayloads, replyTo, forwardFrom, mask, null,
        )
    }

    override fun toJson(writer: JsonWriter, value: SendMessageRequest?) {
        // Writing a null request fails at once; the message points to nullSafe() for nullable
        // values.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("chatId"); stringAdapter.toJson(writer, value.chatId)
        writer.name("type"); stringAdapter.toJson(writer, value.type)
        writer.name("text"); stringAdapter.toJson(writer, value.text)
        writer.name("encrypted"); booleanAdapter.toJson(writer, value.encrypted)
        writer.name("encryptedPayloads"); listOfEncryptedPayloadDtoAdapter.toJson(writer, value.encryptedPayloads)
        // A null replyTo or forwardFrom is written as a JSON null. Whether its key is kept depends
        // on the writer's serializeNulls setting.
        writer.name("replyTo"); nullableStringAdapter.toJson(writer, value.replyTo)
        writer.name("forwardFrom"); nullableStringAdapter.toJson(writer, value.forwardFrom)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SendMessageRequest)"
}
