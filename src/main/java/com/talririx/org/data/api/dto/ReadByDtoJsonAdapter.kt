/*
 * Converts ReadByDto to and from JSON, where user is a required string and readAt is an optional,
 * nullable one. fromJson uses a bit mask to track whether readAt appeared, so an absent readAt
 * still gets the data class default. toJson always writes both keys, emitting null when readAt is
 * null.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReadByDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ReadByDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("user", "readAt")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "user")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "readAt")

    override fun toString(): String =
        "GeneratedJsonAdapter(ReadByDto)"

    @Volatile
    private var constructorRef: Constructor<ReadByDto>? = null


    override fun fromJson(reader: JsonReader): ReadByDto {
        reader.beginObject()
        var user: String? = null
        var readAt: String? = null
        // All bits start set, and reading readAt clears bit 1, so -1 and -3 gives -3. For
        // {"user":"a"} the mask stays -1. For {"user":"a","readAt":null} it becomes -3, because
        // even a null value clears the bit.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> user = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("user", "user", reader)

                1 -> {
                    readAt = nullableStringAdapter.fromJson(reader)
                    // clear the field's bit in the mask
                    mask = mask and -3
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When readAt was present, the plain constructor takes its value, even a null one, and no
        // default is needed.
        if (mask == -3) {
            return ReadByDto(
                user = user ?: throw Util.missingProperty("user", "user", reader),
                readAt = readAt
            )
        }
        // Otherwise the Kotlin default-arguments constructor is used. The mask tells it which
        // parameters take their defaults, and the trailing marker argument is null. The lookup is
        // cached in the volatile field so later calls skip reflection.
        val constructor = this.constructorRef ?:
        ReadByDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
        return constructor.newInstance(
            user ?: throw Util.missingProperty("user", "user", reader),
            readAt,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReadByDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user")
        stringAdapter.toJson(writer, value_.user)
        writer.name("readAt")
        nullableStringAdapter.toJson(writer, value_.readAt)
        writer.endObject()
    }
}
