/*
 * Serializes ToggleMuteResponse as a JSON object of two required booleans, success and isMuted.
 * fromJson loops over every name, fills each field through one shared boolean adapter, discards
 * keys it does not know and rejects a missing or null value. toJson writes both keys in a fixed
 * order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ToggleMuteResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ToggleMuteResponse>() {
  /**
   * Key matching is exact, so isMuted must keep this spelling, and a key like is_muted is skipped
   * as unknown and then fails as missing.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "isMuted")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ToggleMuteResponse").append(')')
  }

  /**
   * Nullable locals record which keys have been seen, since Boolean has no spare value to mark
   * absence.
   */
  public override fun fromJson(reader: JsonReader): ToggleMuteResponse {
    var success: Boolean? = null
    var isMuted: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> isMuted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isMuted",
            "isMuted", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ToggleMuteResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        isMuted = isMuted ?: throw Util.missingProperty("isMuted", "isMuted", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ToggleMuteResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("isMuted")
    booleanAdapter.toJson(writer, value_.isMuted)
    writer.endObject()
  }
}
