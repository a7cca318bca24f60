/*
 * Moshi adapter for RepeatDto in which all three fields have defaults, so no key is required.
 * fromJson clears one mask bit for each key it reads. A complete object goes straight to the
 * primary constructor, and any partial one goes through the cached reflective defaults
 * constructor. An explicit null is rejected for enabled and weekdays but allowed for mode.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class RepeatDtoJsonAdapter(moshi: Moshi) : JsonAdapter<RepeatDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("enabled", "mode", "weekdays")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "enabled")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "mode")
    /**
     * The element type is the boxed Integer because a generic List cannot hold primitive int.
     */
    private val listOfIntAdapter =
        moshi.adapter<List<Int>>(
            Types.newParameterizedType(List::class.java, Integer::class.java),
            emptySet(),
            "weekdays",
        )

    @Volatile
    private var constructorRef: Constructor<RepeatDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RepeatDto)"

    override fun fromJson(reader: JsonReader): RepeatDto? {
        // false is only a placeholder; if the key is absent, bit 0x1 stays set and the declared
        // default is used instead.
        var enabled = false
        var mode: String? = null
        var weekdays: List<Int>? = null
        // A set bit tells the synthetic constructor to apply that parameter's default value.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    enabled = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("enabled", "enabled", reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    mode = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    // Rejecting null here keeps weekdays non-null whenever bit 0x4 is cleared,
                    // which the cast in the primary-constructor path relies on.
                    weekdays = listOfIntAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("weekdays", "weekdays", reader)
                    mask = mask and 0x4.inv()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Every field was present, so the primary constructor can be used.
        if (mask == -8) {
            // With all three bits cleared, -1 - 1 - 2 - 4 = -8.
            return RepeatDto(enabled = enabled, mode = mode, weekdays = weekdays as List<Int>)
        }
        val ctor = constructorRef ?: RepeatDto::class.java.getDeclaredConstructor(
            Boolean::class.javaPrimitiveType,
            String::class.java,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        // An empty object {} leaves mask at -1, so the constructor ignores the placeholder false
        // and null and yields RepeatDto(false, null, emptyList()).
        return ctor.newInstance(
            enabled,
            mode,
            weekdays,
            mask,
            null,
        )
    }

    /**
     * All three keys are always written, including fields that still hold their defaults.
     */
    override fun toJson(writer: JsonWriter, value: RepeatDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enabled")
        booleanAdapter.toJson(writer, value.enabled)
        writer.name("mode")
        nullableStringAdapter.toJson(writer, value.mode)
        writer.name("weekdays")
        listOfIntAdapter.toJson(writer, value.weekdays)
        writer.endObject()
    }
}
