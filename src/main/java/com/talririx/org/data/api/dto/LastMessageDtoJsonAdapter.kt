/*
 * Converts between JSON objects and LastMessageDto with Moshi, using the keys in its @Json
 * annotations. fromJson decodes each known key through a delegate adapter, rejects JSON null for
 * non-nullable fields and tracks defaulted parameters in a bitmask. It then builds the object
 * either directly or through Kotlin's synthetic defaults constructor. toJson writes all nine keys
 * in declaration order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LastMessageDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LastMessageDto>() {
    /**
     * selectName's indices 0 to 8 map to the when branches in fromJson, so reordering here means
     * reordering there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("_id", "sender", "type", "text",
        "createdAt", "media", "mediaFiles", "forwardedFrom", "encrypted")

    /**
     * Shared by id, sender, type and text; nullableStringAdapter serves only createdAt.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "createdAt")

    private val nullableMediaDtoAdapter: JsonAdapter<MediaDto?> =
        moshi.adapter(MediaDto::class.java, emptySet(), "media")

    /**
     * The parameterized type keeps the element type, so list items are decoded with the
     * MediaFileDto adapter.
     */
    private val nullableListOfMediaFileDtoAdapter: JsonAdapter<List<MediaFileDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MediaFileDto::class.java),
        emptySet(), "mediaFiles")

    private val nullableForwardedFromDtoAdapter: JsonAdapter<ForwardedFromDto?> =
        moshi.adapter(ForwardedFromDto::class.java, emptySet(), "forwardedFrom")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "encrypted")

    /**
     * Looked up on the first call that misses a defaulted key, then reused.
     */
    @Volatile
    private var constructorRef: Constructor<LastMessageDto>? = null

    /**
     * 36 is the exact length: 21 + 14 + 1.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("LastMessageDto").append(')')
    }

    override fun fromJson(reader: JsonReader): LastMessageDto {
        var id: String? = null
        var sender: String? = null
        var type: String? = null
        var text: String? = null
        var createdAt: String? = null
        var media: MediaDto? = null
        var mediaFiles: List<MediaFileDto>? = null
        var forwardedFrom: ForwardedFromDto? = null
        var encrypted: Boolean? = false
        // Bit n stands for parameter n; id, sender and type (bits 0 to 2) have no defaults, so
        // their bits are never cleared and stay set in every mask passed on.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Required keys clear no bit; if one is absent, missingProperty throws later,
                    // while an explicit JSON null fails here.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "_id",
                        reader)

                }
                1 -> {
                    sender = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sender",
                        "sender", reader)

                }
                2 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                        "type", reader)

                }
                3 -> {
                    // text has a default, yet a JSON null is still rejected here instead of
                    // falling back to the empty string.
                    text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text",
                        "text", reader)

                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    createdAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    media = nullableMediaDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    mediaFiles = nullableListOfMediaFileDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    forwardedFrom = nullableForwardedFromDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    encrypted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "encrypted", "encrypted", reader)

                    mask0 = mask0 and 0xfffffeff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffe07 is -1 with bits 3 to 8 cleared, so every defaulted key appeared, and text!!
        // and encrypted!! hold because a cleared bit proves a non-null value was set; for example,
        // a body with only _id, sender, type and text leaves 0xfffffff7 and takes the reflective
        // branch.
        if (mask0 == 0xfffffe07.toInt()) {
            // All parameters with defaults are present.
            return LastMessageDto(
                id = id ?: throw Util.missingProperty("id", "_id", reader),
                sender = sender ?: throw Util.missingProperty("sender", "sender", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                text = text!!,
                createdAt = createdAt,
                media = media,
                mediaFiles = mediaFiles,
                forwardedFrom = forwardedFrom,
                encrypted = encrypted!!
            )
        } else {
            // Reflectively invoke the synthetic defaults' constructor.
            val localConstructor: Constructor<LastMessageDto> = this.constructorRef ?:
                LastMessageDto::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                MediaDto::class.java,
                List::class.java, ForwardedFromDto::class.java, Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // The cache is filled only after getDeclaredConstructor succeeds, so a failed
                // lookup is tried again on the next call.
                this.constructorRef = it
            }
            // Arguments follow the parameter order, then the mask and a null for the marker
            // parameter; the required checks repeat here, so a missing _id throws in either
            // branch.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "_id", reader),
                sender ?: throw Util.missingProperty("sender", "sender", reader),
                type ?: throw Util.missingProperty("type", "type", reader),
                text,
                createdAt,
                media,
                mediaFiles,
                forwardedFrom,
                encrypted,
                mask0,
                null
            )
        }
    }

    /**
     * Passing null throws instead of writing JSON null; callers that need JSON null must wrap the
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: LastMessageDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Writes the key _id for id, matching what fromJson reads.
        writer.name("_id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("sender")
        stringAdapter.toJson(writer, value_.sender)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("createdAt")
        nullableStringAdapter.toJson(writer, value_.createdAt)
        writer.name("media")
        nullableMediaDtoAdapter.toJson(writer, value_.media)
        writer.name("mediaFiles")
        nullableListOfMediaFileDtoAdapter.toJson(writer, value_.mediaFiles)
        writer.name("forwardedFrom")
        nullableForwardedFromDtoAdapter.toJson(writer, value_.forwardedFrom)
        writer.name("encrypted")
        booleanAdapter.toJson(writer, value_.encrypted)
        writer.endObject()
    }
}
