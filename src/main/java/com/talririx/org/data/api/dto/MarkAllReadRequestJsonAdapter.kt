/*
 * Converts MarkAllReadRequest to and from a JSON object with a single "chatId" string. On read, it
 * collects the key while skipping unknown ones and builds the object only after the closing brace.
 * On write, it always emits exactly that one key.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MarkAllReadRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MarkAllReadRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("chatId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "chatId")

  /**
   * 21 characters of prefix, 18 of the class name and one parenthesis give the capacity of 40.
   */
  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("MarkAllReadRequest").append(')') }

  public override fun fromJson(reader: JsonReader): MarkAllReadRequest {
    var chatId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        // A later duplicate "chatId" replaces an earlier one, and a JSON null is rejected.
        0 -> chatId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("chatId", "chatId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys and their values, nested or not, are consumed so the loop stays aligned
          // with the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Validation happens after endObject, so a missing key is reported only once the whole object
    // has been read.
    return MarkAllReadRequest(
      chatId = chatId ?: throw Util.missingProperty("chatId", "chatId", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MarkAllReadRequest?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chatId")
    stringAdapter.toJson(writer, value_.chatId)
    writer.endObject()
  }
}
