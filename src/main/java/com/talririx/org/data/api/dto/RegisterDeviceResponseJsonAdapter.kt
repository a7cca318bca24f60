/*
 * Moshi adapter for RegisterDeviceResponse that reads three keys in any order and skips unknown
 * ones. success is required and must not be null. message and name accept JSON null and are
 * tracked in a bitmask, so absent ones take their constructor defaults through a cached reflective
 * constructor. toJson writes all three keys.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class RegisterDeviceResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RegisterDeviceResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "name")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "success")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<RegisterDeviceResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RegisterDeviceResponse)"

    override fun fromJson(reader: JsonReader): RegisterDeviceResponse? {
        // success is a nullable Boolean so that a missing key can be told apart from a read value
        // and reported by missingProperty when the result is built.
        var success: Boolean? = null
        var message: String? = null
        var name: String? = null
        // A set bit tells the synthetic constructor to apply that parameter's default value.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("success", "success", reader)
                }
                1 -> {
                    // Unlike success, an explicit null is accepted here and still clears the bit,
                    // so the null is passed on as the value rather than treated as absent.
                    message = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // Every optional field was present, so the primary constructor can be used.
        if (mask == -7) {
            // Clearing bits 0x2 and 0x4 from -1 gives -1 - 2 - 4 = -7, so both message and name
            // were present; success has no bit because it has no default.
            return RegisterDeviceResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                message = message,
                name = name,
            )
        }
        // The parameter list mirrors the data class (Boolean and two Strings), followed by the
        // mask and the defaults marker; the result is cached after the first miss.
        val ctor = constructorRef ?: RegisterDeviceResponse::class.java.getDeclaredConstructor(
            Boolean::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        // For a response that carries only success, mask stays -1 and both message and name take
        // their declared defaults.
        return ctor.newInstance(
            success ?: throw Util.missingProperty("success", "success", reader),
            message,
            name,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value: RegisterDeviceResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.endObject()
    }
}
