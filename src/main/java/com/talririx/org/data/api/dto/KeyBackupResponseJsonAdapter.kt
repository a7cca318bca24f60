/*
 * Converts between JSON objects and KeyBackupResponse values with Moshi, using the keys success,
 * encryptedKeyBackup, backupVersion and salt. fromJson accepts keys in any order, skips unknown
 * ones and records in a bitmask which keys it saw. toJson writes all four keys in a fixed order.
 * The delegate adapters are fetched once from the given Moshi, and the reflective constructor is
 * cached on first use.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KeyBackupResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KeyBackupResponse>() {
    /**
     * selectName returns a key's index in this list, so this order must match the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "encryptedKeyBackup",
        "backupVersion", "salt")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "success")

    /**
     * Shared by encryptedKeyBackup and salt, which both accept JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "encryptedKeyBackup")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "backupVersion")

    /**
     * Volatile so a constructor looked up by one thread is seen by others; concurrent first calls
     * may each look it up.
     */
    @Volatile
    private var constructorRef: Constructor<KeyBackupResponse>? = null

    /**
     * 39 is the exact length: 21 for the prefix, 17 for the class name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("KeyBackupResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): KeyBackupResponse {
        var success: Boolean? = false
        var encryptedKeyBackup: String? = null
        var backupVersion: Int? = 0
        var salt: String? = null
        // Starts with all bits set, and each key seen clears its bit (success 0,
        // encryptedKeyBackup 1, backupVersion 2, salt 3); bits still set tell the synthetic
        // constructor which parameters take their defaults.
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
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // An explicit JSON null is kept and still clears the bit, so it replaces the
                    // declared default.
                    encryptedKeyBackup = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    backupVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("backupVersion",
                        "backupVersion", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    salt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // This holds only when all four low bits are cleared, meaning every key appeared; for
        // example, a body with only success and salt leaves 0xfffffff6 and takes the reflective
        // branch.
        return if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are present.
            KeyBackupResponse(
                success = success!!,
                encryptedKeyBackup = encryptedKeyBackup,
                backupVersion = backupVersion!!,
                salt = salt
            )
        } else {
            // Reflectively invoke the synthetic defaults' constructor.
            val localConstructor: Constructor<KeyBackupResponse> = this.constructorRef ?:
                KeyBackupResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                String::class.java, Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                success,
                encryptedKeyBackup,
                backupVersion,
                salt,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: KeyBackupResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("encryptedKeyBackup")
        nullableStringAdapter.toJson(writer, value_.encryptedKeyBackup)
        writer.name("backupVersion")
        intAdapter.toJson(writer, value_.backupVersion)
        writer.name("salt")
        nullableStringAdapter.toJson(writer, value_.salt)
        writer.endObject()
    }
}
