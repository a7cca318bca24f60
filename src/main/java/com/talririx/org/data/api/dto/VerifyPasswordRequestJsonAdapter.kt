/*
 * Converts VerifyPasswordRequest to and from a JSON object with the keys email, password and
 * authKey. fromJson reads the keys in any order into locals and skips unknown ones. It requires a
 * non-null email and records in a bit mask which optional keys appeared. When both optional keys
 * were seen it calls the constructor directly; otherwise it uses a reflected constructor, cached
 * in constructorRef, that takes the mask. toJson always writes all three keys in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VerifyPasswordRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VerifyPasswordRequest>() {
    /**
     * Option indices 0, 1 and 2 match the branches of the when in fromJson, so reordering these
     * names breaks the mapping.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("email", "password", "authKey")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "email")

    /**
     * Uses the same String adapter under a nullable type, so a JSON null for password or authKey
     * is stored as null instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "password")

    /**
     * Marked volatile so a constructor looked up on one thread is seen by others; if two threads
     * race, the lookup is merely repeated.
     */
    @Volatile
    private var constructorRef: Constructor<VerifyPasswordRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(VerifyPasswordRequest)"

    override fun fromJson(reader: JsonReader): VerifyPasswordRequest {
        reader.beginObject()
        var email: String? = null
        var password: String? = null
        var authKey: String? = null
        // Bit 1 stands for password and bit 2 for authKey; a bit that stays set means the key was
        // absent and the constructor default applies.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email", reader)
                }
                1 -> {
                    password = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value is a JSON null, so an explicit null
                    // overrides the parameter's default.
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    authKey = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
            }
        }
        reader.endObject()

        // Only an absent email reaches this point; an explicit null already threw unexpectedNull
        // while reading.
        if (email == null) {
            throw Util.missingProperty("email", "email", reader)
        }

        // Example: with only email and password present, mask is -1 and not 2, which is not equal
        // to not 6, so the reflected path fills authKey with its default.
        return if (mask == 0x6.inv()) {
            VerifyPasswordRequest(
                email = email,
                password = password,
                authKey = authKey,
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val constructorRef0 =
                constructorRef ?: (
                    VerifyPasswordRequest::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { constructorRef = it }
                )
            // The mask is passed as the int parameter, and the trailing null fills the marker
            // parameter that the default-argument constructor requires.
            constructorRef0.newInstance(email, password, authKey, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: VerifyPasswordRequest?) {
        // The adapter is non-null; callers that need nulls must wrap it with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("password")
        nullableStringAdapter.toJson(writer, value.password)
        writer.name("authKey")
        nullableStringAdapter.toJson(writer, value.authKey)
        writer.endObject()
    }
}
