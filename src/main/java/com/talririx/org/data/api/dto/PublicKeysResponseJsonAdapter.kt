/*
 * Converts a JSON object with a boolean success and a required keys object into
 * PublicKeysResponse, and back. The keys object is delegated to the PublicKeysData adapter.
 * fromJson tracks in a mask only whether success appeared. If it did, the plain constructor runs;
 * otherwise a constructor found by reflection receives the mask so success takes its default. A
 * missing keys object fails in both branches.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PublicKeysResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PublicKeysResponse>() {
    /**
     * Indexes are success 0 and keys 1, matching the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "keys")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

    private val publicKeysDataAdapter: JsonAdapter<PublicKeysData> =
        moshi.adapter(PublicKeysData::class.java, emptySet(), "keys")

    @Volatile
    private var constructorRef: Constructor<PublicKeysResponse>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("PublicKeysResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): PublicKeysResponse {
        // This is only a placeholder; if success is absent, bit 0 stays set and the defaults
        // constructor ignores this value.
        var success: Boolean? = false
        // Only bit 0 is used; keys has no default, so its presence is checked directly instead.
        var mask: Int = -1
        var keys: PublicKeysData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for success throws; only an absent key allows the default.
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                            "success", reader)
                    mask = 0xfffffffe.toInt()
                }
                // A present but null keys value fails here, before either constructor branch.
                1 -> keys = publicKeysDataAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("keys", "keys", reader)
            }
        }
        reader.endObject()
        // Example: {"keys":{...}} leaves mask at -1, so the else branch builds the response with
        // success defaulting to true.
        return if (mask == 0xfffffffe.toInt()) {
            // Consumer's constructor is invoked normally when all parameters are declared.
            PublicKeysResponse(
                success = success!!,
                keys = keys ?: throw Util.missingProperty("keys", "keys", reader),
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor when defaults are needed.
            val localConstructor: Constructor<PublicKeysResponse> = this.constructorRef ?:
                PublicKeysResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, PublicKeysData::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Arguments are success, keys, the mask, and null for the marker slot.
            localConstructor.newInstance(
                success,
                keys ?: throw Util.missingProperty("keys", "keys", reader),
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PublicKeysResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        // Both fields are always written, success first.
        booleanAdapter.toJson(writer, value_.success)
        writer.name("keys")
        publicKeysDataAdapter.toJson(writer, value_.keys)
        writer.endObject()
    }
}
