/*
 * Converts MigratePasswordRequest to and from a JSON object with four string keys, all required.
 * fromJson reads the keys in any order into locals, rejects nulls as they are read and rejects
 * missing keys after the object closes. It then calls the constructor directly, since no field has
 * a default. toJson writes the same four keys in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MigratePasswordRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MigratePasswordRequest>() {
    /**
     * Each name's index must line up with the 0 to 3 branches below; unmatched names give -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("password", "authKey", "salt", "encryptedKeyBackup")

    /**
     * This one String adapter serves all four fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "password")

    /**
     * Capacity 44 is 21 + 22 + 1, the exact length of the result.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("MigratePasswordRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): MigratePasswordRequest {
      var result0: String? = null
      var result1: String? = null
      var result2: String? = null
      var result3: String? = null
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          // A JSON null for any field throws at once through unexpectedNull. A repeated key keeps
          // its last value.
          0 -> result0 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
              "password", reader)
          1 -> result1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authKey",
              "authKey", reader)
          2 -> result2 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("salt", "salt",
              reader)
          3 -> result3 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "encryptedKeyBackup", "encryptedKeyBackup", reader)
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      // A key never seen leaves its local null. That throws missingProperty for the first absent
      // field in constructor order, checking password first.
      return MigratePasswordRequest(
        password = result0 ?: throw Util.missingProperty("password", "password", reader),
        authKey = result1 ?: throw Util.missingProperty("authKey", "authKey", reader),
        salt = result2 ?: throw Util.missingProperty("salt", "salt", reader),
        encryptedKeyBackup = result3 ?: throw Util.missingProperty("encryptedKeyBackup",
            "encryptedKeyBackup", reader)
      )
    }

    override fun toJson(writer: JsonWriter, value_: MigratePasswordRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.name("authKey")
        stringAdapter.toJson(writer, value_.authKey)
        writer.name("salt")
        stringAdapter.toJson(writer, value_.salt)
        writer.name("encryptedKeyBackup")
        stringAdapter.toJson(writer, value_.encryptedKeyBackup)
        writer.endObject()
    }
}
