/*
 * Reads and writes AvatarUploadResponse as a JSON object with Moshi, using one child adapter per
 * field type. fromJson fills nullable locals by matching names and skips unknown keys. It requires
 * success and avatar to be present and non-null, while original may be missing or null and becomes
 * null either way. toJson writes the fields in the same order as the options.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AvatarUploadResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AvatarUploadResponse>() {

  /**
   * selectName returns 0, 1 or 2 for these names in this order, matching the when branches below,
   * and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "avatar", "original")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "avatar")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "original")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("AvatarUploadResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): AvatarUploadResponse {
    var success: Boolean? = null
    var avatar: String? = null
    var original: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> avatar = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("avatar", "avatar",
            reader)
        // There is no null check here, so an explicit JSON null is accepted just like an absent
        // key.
        2 -> original = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AvatarUploadResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        avatar = avatar ?: throw Util.missingProperty("avatar", "avatar", reader),
        original = original
    )
  }

  override fun toJson(writer: JsonWriter, value_: AvatarUploadResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("avatar")
    stringAdapter.toJson(writer, value_.avatar)
    writer.name("original")
    nullableStringAdapter.toJson(writer, value_.original)
    writer.endObject()
  }
}
