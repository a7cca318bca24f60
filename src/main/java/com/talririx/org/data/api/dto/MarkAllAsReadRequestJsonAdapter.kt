/*
 * Reads and writes a JSON object holding one "chatId" string as MarkAllAsReadRequest, using
 * Moshi's streaming reader and writer. The string value in both directions goes through
 * stringAdapter, which is fetched once from the Moshi instance at construction.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MarkAllAsReadRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MarkAllAsReadRequest>() {
  /**
   * selectName returns 0 for "chatId" and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("chatId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "chatId")

  /**
   * The capacity of 42 is the exact result length: 21 characters of prefix, 20 of the class name
   * and one closing parenthesis.
   */
  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("MarkAllAsReadRequest").append(')') }

  public override fun fromJson(reader: JsonReader): MarkAllAsReadRequest {
    var chatId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        // If "chatId" appears twice, the later value overwrites the earlier one; an explicit JSON
        // null throws here.
        0 -> chatId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("chatId", "chatId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A body that never contained "chatId" fails here with missingProperty.
    return MarkAllAsReadRequest(
      chatId = chatId ?: throw Util.missingProperty("chatId", "chatId", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MarkAllAsReadRequest?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chatId")
    stringAdapter.toJson(writer, value_.chatId)
    writer.endObject()
  }
}
