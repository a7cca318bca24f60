/*
 * Reads and writes InitGroupKeyRequest as a JSON object with the single required key
 * encryptedGroupKeys. The list itself goes through a delegate adapter for List of
 * EncryptedGroupKeyDto. Because the field has no default, no mask or reflective constructor is
 * needed, and the primary constructor is called directly.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("UNCHECKED_CAST", "DEPRECATION", "ArrayInDataClass", "RedundantVisibilityModifier")
public class InitGroupKeyRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<InitGroupKeyRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("encryptedGroupKeys")

  private val listOfEncryptedGroupKeyDtoAdapter: JsonAdapter<List<EncryptedGroupKeyDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EncryptedGroupKeyDto::class.java),
      emptySet(), "encryptedGroupKeys")

  override fun toString(): String = "GeneratedJsonAdapter(InitGroupKeyRequest)"

  override fun fromJson(reader: JsonReader): InitGroupKeyRequest {
    var encryptedGroupKeys: List<EncryptedGroupKeyDto>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for the list fails at once with unexpectedNull, while an empty
        // array passes through as an empty list.
        0 -> encryptedGroupKeys =
            listOfEncryptedGroupKeyDtoAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("encryptedGroupKeys", "encryptedGroupKeys", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the key never appeared, missingProperty is thrown here, only after the whole object,
    // including any skipped unknown keys, has been consumed.
    return InitGroupKeyRequest(
        encryptedGroupKeys = encryptedGroupKeys ?: throw
            Util.missingProperty("encryptedGroupKeys", "encryptedGroupKeys", reader)
    )
  }

  /**
   * The encryptedGroupKeys key is written unconditionally because the property can never be null.
   */
  override fun toJson(writer: JsonWriter, value_: InitGroupKeyRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("encryptedGroupKeys")
    listOfEncryptedGroupKeyDtoAdapter.toJson(writer, value_.encryptedGroupKeys)
    writer.endObject()
  }
}
