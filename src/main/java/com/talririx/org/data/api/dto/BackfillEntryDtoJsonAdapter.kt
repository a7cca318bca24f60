/*
 * Converts BackfillEntryDto to and from a JSON object, using one shared string adapter for all
 * three fields. fromJson fills nullable locals as names arrive in any order and skips unknown
 * names. It builds the object only after the closing brace, so a null value or an absent key
 * throws an exception that names the field. toJson always writes all three keys in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BackfillEntryDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BackfillEntryDto>() {
  /**
   * selectName returns 0, 1 or 2 for these names in this order, so any reordering must also change
   * the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("deviceId",
      "wrappedByDeviceId", "encryptedKey")

  /**
   * The "deviceId" argument only labels the lookup for error messages, and this one adapter serves
   * all three properties.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("BackfillEntryDto").append(')') }

  public override fun fromJson(reader: JsonReader): BackfillEntryDto {
    var deviceId: String? = null
    var wrappedByDeviceId: String? = null
    var encryptedKey: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
            "deviceId", reader)
        1 -> wrappedByDeviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wrappedByDeviceId",
            "wrappedByDeviceId", reader)
        2 -> encryptedKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("encryptedKey",
            "encryptedKey", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BackfillEntryDto(
        deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
        wrappedByDeviceId = wrappedByDeviceId ?: throw Util.missingProperty("wrappedByDeviceId",
            "wrappedByDeviceId", reader),
        encryptedKey = encryptedKey ?: throw Util.missingProperty("encryptedKey", "encryptedKey",
            reader)
    )
  }

  /**
   * A null value is refused rather than written as JSON null, so callers that need null output
   * must wrap the adapter with nullSafe().
   */
  public override fun toJson(writer: JsonWriter, value_: BackfillEntryDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("deviceId")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("wrappedByDeviceId")
    stringAdapter.toJson(writer, value_.wrappedByDeviceId)
    writer.name("encryptedKey")
    stringAdapter.toJson(writer, value_.encryptedKey)
    writer.endObject()
  }
}
