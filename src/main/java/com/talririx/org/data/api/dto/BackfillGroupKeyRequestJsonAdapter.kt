/*
 * Reads and writes BackfillGroupKeyRequest as a JSON object. It sends version through an Int
 * adapter and the entries array through a List adapter obtained from the same Moshi instance,
 * which looks up the element adapter for BackfillEntryDto. Keys may arrive in any order, and
 * unknown keys are skipped. Both fields must be present and non-null, or fromJson throws.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BackfillGroupKeyRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BackfillGroupKeyRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("version", "entries")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "version")

  /**
   * Types.newParameterizedType builds the List<BackfillEntryDto> type so that each element is
   * converted. An empty JSON array is accepted and yields an empty list.
   */
  private val listOfBackfillEntryDtoAdapter: JsonAdapter<List<BackfillEntryDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, BackfillEntryDto::class.java),
      emptySet(), "entries")

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("BackfillGroupKeyRequest").append(')') }

  public override fun fromJson(reader: JsonReader): BackfillGroupKeyRequest {
    var version: Int? = null
    var entries: List<BackfillEntryDto>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for version throws at once instead of leaving the local unset.
        0 -> version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
            reader)
        1 -> entries = listOfBackfillEntryDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("entries",
            "entries", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BackfillGroupKeyRequest(
        version = version ?: throw Util.missingProperty("version", "version", reader),
        entries = entries ?: throw Util.missingProperty("entries", "entries", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: BackfillGroupKeyRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    intAdapter.toJson(writer, value_.version)
    writer.name("entries")
    listOfBackfillEntryDtoAdapter.toJson(writer, value_.entries)
    writer.endObject()
  }
}
