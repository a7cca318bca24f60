/*
 * Converts EncryptedPayloadDto to and from a JSON object with two required string fields, deviceId
 * and text. Neither field has a default, so fromJson needs no bit mask. Once both values are read,
 * it always calls the constructor directly.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

/** JSON adapter for EncryptedPayloadDto. */
@Suppress("DEPRECATION")
class EncryptedPayloadDtoJsonAdapter(moshi: Moshi) : JsonAdapter<EncryptedPayloadDto>() {

  /**
   * Index 0 is deviceId and index 1 is text, matching the cases in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("deviceId", "text")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  override fun fromJson(reader: JsonReader): EncryptedPayloadDto {
    var deviceId: String? = null
    var text: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
              "deviceId", reader)
        }
        1 -> {
          // An explicit null throws unexpectedNull, and a repeated name keeps the last value.
          text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
        }
      }
    }
    reader.endObject()
    // A field missing from the object is still null here and throws missingProperty; for example,
    // input with only deviceId fails on text.
    return EncryptedPayloadDto(
        deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
        text = text ?: throw Util.missingProperty("text", "text", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: EncryptedPayloadDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("deviceId")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.endObject()
  }

  /**
   * Capacity 41 is the exact length: 21 for the prefix, 19 for the class name and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("EncryptedPayloadDto").append(')') }
}
