/*
 * Parses and writes MarkReadResponse as a JSON object with one boolean "success" key. The boolean
 * itself is delegated to an adapter for the primitive boolean type, which is requested from Moshi
 * once. Extra keys in the reply are ignored, but a missing or null "success" is an error.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MarkReadResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MarkReadResponse>() {
  /**
   * Index 0 corresponds to "success"; names outside this list come back as -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  /**
   * 38 is 21 prefix characters plus 16 for "MarkReadResponse" plus one parenthesis.
   */
  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("MarkReadResponse").append(')') }

  public override fun fromJson(reader: JsonReader): MarkReadResponse {
    // Nullable, so that "not seen yet" can be told apart from false.
    var success: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        // A JSON null throws here rather than defaulting to false.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("success", "success", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent "success" throws missingProperty instead of assuming a value.
    return MarkReadResponse(
      success = success ?: throw Util.missingProperty("success", "success", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MarkReadResponse?): Unit {
    // Null input is rejected; nullSafe() is needed for nullable fields.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.endObject()
  }
}
