/*
 * Maps ToggleBlockResponse to and from a JSON object holding two required booleans, success and
 * blocked. One Moshi boolean adapter serves both fields. fromJson reads keys in any order, skips
 * unknown ones, and throws if either value is null or missing, while toJson always writes both.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ToggleBlockResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ToggleBlockResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "blocked")

  /**
   * The name success only labels errors reported by Moshi, and the same adapter also parses
   * blocked.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ToggleBlockResponse").append(')')
  }

  public override fun fromJson(reader: JsonReader): ToggleBlockResponse {
    var success: Boolean? = null
    var blocked: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        // A repeated key overwrites the earlier value, so the last blocked in the object wins.
        1 -> blocked = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("blocked",
            "blocked", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A null here means the key never appeared, because explicit nulls already threw while
    // reading.
    return ToggleBlockResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        blocked = blocked ?: throw Util.missingProperty("blocked", "blocked", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ToggleBlockResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("blocked")
    booleanAdapter.toJson(writer, value_.blocked)
    writer.endObject()
  }
}
