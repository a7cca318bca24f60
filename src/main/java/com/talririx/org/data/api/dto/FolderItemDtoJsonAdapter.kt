/*
 * Reads and writes FolderItemDto as a JSON object with the keys "type" and "id", using one shared
 * String adapter. fromJson skips unknown keys and fails when either key is missing or null. toJson
 * always writes type and then id.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```
 * // JsonAdapter for {@link FolderItemDto} (generated).
 * ```
 */
internal class FolderItemDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FolderItemDto>() {
  /**
   * Index 0 is type and index 1 is id, matching the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("FolderItemDto").append(')')
  }

  override fun fromJson(reader: JsonReader): FolderItemDto {
    var type: String? = null
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is accepted, and the later value wins because each branch overwrites its
      // local.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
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
    // A missing key is detected only here, after endObject, once the whole object has been
    // consumed.
    return FolderItemDto(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader)
    )
  }

  /**
   * A null value throws instead of writing JSON null; nullable use needs the nullSafe wrapper
   * named in the message.
   */
  override fun toJson(writer: JsonWriter, value_: FolderItemDto?) {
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
