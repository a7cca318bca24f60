/*
 * Converts PasswordCheckResponse to and from JSON objects with Moshi. Keys are matched by their
 * position in the options table, and defaulted fields clear mask bits as they are read. The final
 * mask chooses between the plain constructor and a cached reflective defaults constructor. toJson
 * writes all five keys in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PasswordCheckResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PasswordCheckResponse>() {
    /**
     * The position of each key must match the branch number in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("success", "required", "hint", "authVersion", "salt")

    /**
     * Shared by success and required; a JSON null read through it throws.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "hint")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "authVersion")

    /**
     * Cached after its first lookup; only responses missing hint, authVersion or salt reach it.
     */
    @Volatile
    private var constructorRef: Constructor<PasswordCheckResponse>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("PasswordCheckResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): PasswordCheckResponse {
        // success and required have no defaults and no mask bits, so leaving them null until read
        // lets construction report a missing key.
        var success: Boolean? = null
        var required: Boolean? = null
        var hint: String? = null
        // This 0 never ends up in a result: if authVersion is absent, its bit 0x08 stays set and
        // the constructor substitutes the declared default 1.
        var authVersion: Int? = 0
        var salt: String? = null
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
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                        "success", reader)
                }
                1 -> {
                    required = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("required",
                        "required", reader)
                }
                2 -> {
                    hint = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    authVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authVersion",
                        "authVersion", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    salt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
            }
        }
        reader.endObject()
        // The defaulted fields are hint 0x04, authVersion 0x08 and salt 0x10. Clearing all three
        // from -1 gives 0xffffffe3, so the direct call happens only when all three keys were
        // present.
        if (mask0 == 0xffffffe3.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PasswordCheckResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                required = required ?: throw Util.missingProperty("required", "required", reader),
                hint = hint,
                authVersion = authVersion!!,
                salt = salt
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<PasswordCheckResponse> = this.constructorRef ?:
            PasswordCheckResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
            String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // For example, JSON with only success, required and salt leaves 0x04 and 0x08 set
            // (mask 0xffffffef), so hint becomes null and authVersion becomes 1. A missing success
            // or required still throws before the call.
            return localConstructor.newInstance(
                success ?: throw Util.missingProperty("success", "success", reader),
                required ?: throw Util.missingProperty("required", "required", reader),
                hint,
                authVersion,
                salt,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PasswordCheckResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // A null hint or salt is still passed to the nullable adapter, so its key is named before
        // it.
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("required")
        booleanAdapter.toJson(writer, value.required)
        writer.name("hint")
        nullableStringAdapter.toJson(writer, value.hint)
        writer.name("authVersion")
        intAdapter.toJson(writer, value.authVersion)
        writer.name("salt")
        nullableStringAdapter.toJson(writer, value.salt)
        writer.endObject()
    }
}
