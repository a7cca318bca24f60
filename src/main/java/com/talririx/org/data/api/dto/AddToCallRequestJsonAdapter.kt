/*
 * Reads and writes AddToCallRequest as JSON with Moshi. Its single required field means fromJson
 * just scans for targetUserId, skips other names, and calls the constructor directly.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AddToCallRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AddToCallRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("targetUserId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "targetUserId")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("AddToCallRequest").append(')') }

  override fun fromJson(reader: JsonReader): AddToCallRequest {
    var targetUserId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null throws unexpectedNull here; an absent name throws missingProperty once the
          // object ends.
          targetUserId = stringAdapter.fromJson(reader)
          if (targetUserId == null) {
            throw Util.unexpectedNull("targetUserId", "targetUserId", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AddToCallRequest(
        targetUserId = targetUserId ?: throw Util.missingProperty("targetUserId", "targetUserId",
            reader)
    )
  }

  /**
   * Throws on a null value unless the adapter is wrapped with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: AddToCallRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("targetUserId")
    stringAdapter.toJson(writer, value_.targetUserId)
    writer.endObject()
  }
}
