/*
 * Converts VoiceMemberDto to and from a JSON object with the keys user, joinedAt and muted.
 * fromJson hands each value to the adapter for its type and records in a bit mask which keys
 * appeared. If all three keys appeared it calls the plain constructor. Otherwise it uses a
 * reflective constructor that takes the mask, looked up once and then cached. toJson always writes
 * the three names in the same order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [VoiceMemberDto].
 */
class VoiceMemberDtoJsonAdapter(moshi: Moshi) : JsonAdapter<VoiceMemberDto>() {

    /**
     * The key order sets the index selectName returns: 0 user, 1 joinedAt, 2 muted. These match
     * mask bits 0x1, 0x2 and 0x4.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("user", "joinedAt", "muted")

    private val nullableCommunityUserRefDtoAdapter: JsonAdapter<CommunityUserRefDto?> =
        moshi.adapter(
            CommunityUserRefDto::class.java,
            emptySet(),
            "user"
        )
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "joinedAt"
        )
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "muted"
    )

    /**
     * Shared across threads; if two threads race, both may look the constructor up, which only
     * repeats work.
     */
    @Volatile
    private var constructorRef: Constructor<VoiceMemberDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(VoiceMemberDto)"

    override fun fromJson(reader: JsonReader): VoiceMemberDto {
        var user: CommunityUserRefDto? = null
        var joinedAt: String? = null
        // These starting values are placeholders, passed on only for keys that never appeared.
        var muted: Boolean = false

        // Each property read clears its bit; leftover bits tell the
        // synthetic constructor which defaults to apply.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key (-1) is skipped along with its value; a repeated key overwrites the
            // earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    user = nullableCommunityUserRefDtoAdapter.fromJson(reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    joinedAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    // Unlike user and joinedAt, a JSON null here throws instead of being stored.
                    muted = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "muted",
                            "muted",
                            reader
                        )
                    mask = mask and 0x4.inv()
                }
            }
        }
        reader.endObject()

        // Clearing all three bits gives -1 and 0x1.inv() and 0x2.inv() and 0x4.inv() = 0xFFFFFFF8,
        // so every key was read and no defaults are needed.
        if (mask == 0xFFFFFFF8.toInt()) {
            return VoiceMemberDto(user, joinedAt, muted)
        }

        val localConstructor = constructorRef
            ?: VoiceMemberDto::class.java.getDeclaredConstructor(
                CommunityUserRefDto::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

        // If only user was read, mask is 0xFFFFFFFE, and bits 1 and 2 make the constructor use the
        // declared defaults for joinedAt and muted. The trailing null fills the marker parameter.
        return localConstructor.newInstance(user, joinedAt, muted, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: VoiceMemberDto?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("user")
        nullableCommunityUserRefDtoAdapter.toJson(writer, value.user)

        writer.name("joinedAt")
        nullableStringAdapter.toJson(writer, value.joinedAt)

        writer.name("muted")
        booleanAdapter.toJson(writer, value.muted)

        writer.endObject()
    }
}
