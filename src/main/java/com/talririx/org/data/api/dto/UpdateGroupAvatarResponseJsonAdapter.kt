/*
 * Converts UpdateGroupAvatarResponse to and from JSON with Moshi. fromJson collects both fields,
 * skipping unknown keys, and builds the object only if both were seen. Neither field has a
 * default, so no reflective constructor is needed. toJson writes success and then avatar.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UpdateGroupAvatarResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<UpdateGroupAvatarResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "avatar")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "avatar")

  override fun toString(): String = "GeneratedJsonAdapter(UpdateGroupAvatarResponse)"

  override fun fromJson(reader: JsonReader): UpdateGroupAvatarResponse {
    // These nullable locals separate "not yet seen" from a value that was read; the required
    // fields are checked only after the object ends.
    var success: Boolean? = null
    var avatar: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        // An explicit JSON null for either field fails at once with unexpectedNull instead of
        // being treated as absent.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)

        1 -> avatar = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("avatar", "avatar",
            reader)

        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that is missing entirely fails with missingProperty; if a key repeats, the last value
    // read wins.
    return UpdateGroupAvatarResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        avatar = avatar ?: throw Util.missingProperty("avatar", "avatar", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UpdateGroupAvatarResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("avatar")
    stringAdapter.toJson(writer, value_.avatar)
    writer.endObject()
  }
}
