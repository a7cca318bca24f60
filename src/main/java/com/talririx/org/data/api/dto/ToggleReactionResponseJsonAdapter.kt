/*
 * Converts ToggleReactionResponse to and from JSON and keeps the data class defaults for absent
 * fields. fromJson records which of success and reactions appeared by clearing bits in a mask.
 * When both appear it calls the primary constructor. Otherwise it reflectively calls the Kotlin
 * defaults constructor, passing the mask so unread fields take their defaults. That constructor is
 * looked up once and cached in constructorRef, and toJson always writes both fields.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ToggleReactionResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ToggleReactionResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "reactions")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

    private val listOfReactionDtoAdapter: JsonAdapter<List<ReactionDto>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ReactionDto::class.java),
            emptySet(),
            "reactions",
        )

    override fun toString(): String = "GeneratedJsonAdapter(ToggleReactionResponse)"

    override fun fromJson(reader: JsonReader): ToggleReactionResponse {
        // The placeholder false is passed on only when success was read; otherwise bit 0 stays set
        // and the constructor uses the default true.
        var success = false
        var reactions: List<ReactionDto>? = null
        // Cleared bits mark properties read from JSON; the others take their defaults.
        var mask1 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("success", "success", reader)
                    mask1 = mask1 and 1.inv()
                }
                1 -> {
                    reactions = listOfReactionDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("reactions", "reactions", reader)
                    mask1 = mask1 and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -4 is -1 with bits 0 and 1 cleared, meaning both fields were read; reading only success
        // leaves -2, which takes the reflective path.
        return if (mask1 == -4) {
            @Suppress("UNCHECKED_CAST")
            ToggleReactionResponse(
                success = success,
                reactions = reactions as List<ReactionDto>,
            )
        } else {
            // Two threads may both perform the lookup; either one stores an equivalent
            // constructor, and the volatile field makes the stored reference visible to other
            // threads.
            val constructor = this.constructorRef ?: ToggleReactionResponse::class.java
                .getDeclaredConstructor(Boolean::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }
            constructor.newInstance(success, reactions, mask1, null)
        }
    }

    @Volatile
    private var constructorRef: Constructor<ToggleReactionResponse>? = null

    override fun toJson(writer: JsonWriter, value_: ToggleReactionResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)

        writer.name("reactions")
        listOfReactionDtoAdapter.toJson(writer, value_.reactions)
        writer.endObject()
    }
}
