/*
 * Converts SetRoleRequest to and from a JSON object with one role field, using Moshi's string
 * adapter for the value. fromJson scans every name, keeps the last role seen, skips unknown keys
 * and fails if role is absent or null, while toJson always writes role.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SetRoleRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SetRoleRequest>() {
  /**
   * Index 0 from selectName means the key matched role, and unmatched keys come back as -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("role")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "role")

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SetRoleRequest").append(')')
  }

  public override fun fromJson(reader: JsonReader): SetRoleRequest {
    var role: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> role = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role", "role",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Role can still be null here only when the key never appeared, because a present null value
    // already threw.
    return SetRoleRequest(
        role = role ?: throw Util.missingProperty("role", "role", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SetRoleRequest?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("role")
    stringAdapter.toJson(writer, value_.role)
    writer.endObject()
  }
}
