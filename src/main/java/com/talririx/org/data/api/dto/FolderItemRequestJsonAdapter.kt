/*
 * Converts FolderItemRequest to and from a JSON object keyed "type" and "id", using one String
 * adapter for both directions. Reading skips unrecognized keys and rejects a null or absent value
 * for either key. Writing emits type first, then id.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```
 * // JsonAdapter for {@link FolderItemRequest} (generated).
 * ```
 */
internal class FolderItemRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FolderItemRequest>() {
  /**
   * selectName returns 0 for type and 1 for id, and these positions must stay in step with the
   * when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("FolderItemRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): FolderItemRequest {
    var type: String? = null
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both skipName and skipValue must run so the reader lands on the next key.
          reader.skipValue()
        }
        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        }
        1 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        else -> {}
      }
    }
    reader.endObject()
    // A missing key surfaces only here, after the loop. Duplicate keys are accepted, and the last
    // value is kept.
    return FolderItemRequest(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader)
    )
  }

  /**
   * A null value throws rather than emitting null, so optional use needs nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: FolderItemRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
