/*
 * Maps CreateScheduledCallRequest to and from a five-key JSON object through adapters fetched from
 * Moshi at construction. fromJson fills nullable locals as keys arrive in any order and builds the
 * request only after endObject. Every field must therefore be present and non-null. toJson always
 * writes all five keys in declaration order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class CreateScheduledCallRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<CreateScheduledCallRequest>() {
  /**
   * Positions 0 to 4 here must stay aligned with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "startAt",
      "durationMinutes", "repeat", "participants")

  /**
   * Shared by title and startAt, which both arrive as plain JSON strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "durationMinutes")

  private val repeatDtoAdapter: JsonAdapter<RepeatDto> = moshi.adapter(RepeatDto::class.java,
      emptySet(), "repeat")

  /**
   * The parameterized type carries the String element type to Moshi, which a bare List class would
   * lose.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "participants")

  /**
   * Capacity 48 = 21 + 26 + 1, the exact length of the text.
   */
  public override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("CreateScheduledCallRequest").append(')')
  }

  public override fun fromJson(reader: JsonReader): CreateScheduledCallRequest {
    var title: String? = null
    var startAt: String? = null
    var durationMinutes: Int? = null
    var repeat: RepeatDto? = null
    var participants: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        1 -> startAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startAt",
            "startAt", reader)
        // The locals are nullable only to track whether a key was seen; an explicit JSON null
        // still throws unexpectedNull.
        2 -> durationMinutes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "durationMinutes", "durationMinutes", reader)
        3 -> repeat = repeatDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("repeat",
            "repeat", reader)
        // An empty array is accepted; only null or an absent key fails.
        4 -> participants = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "participants", "participants", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: a body without "repeat" gets through the loop but throws missingProperty here,
    // naming repeat, before any object is built.
    return CreateScheduledCallRequest(
        title = title ?: throw Util.missingProperty("title", "title", reader),
        startAt = startAt ?: throw Util.missingProperty("startAt", "startAt", reader),
        durationMinutes = durationMinutes ?: throw Util.missingProperty("durationMinutes",
            "durationMinutes", reader),
        repeat = repeat ?: throw Util.missingProperty("repeat", "repeat", reader),
        participants = participants ?: throw Util.missingProperty("participants", "participants",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: CreateScheduledCallRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("startAt")
    stringAdapter.toJson(writer, value_.startAt)
    writer.name("durationMinutes")
    intAdapter.toJson(writer, value_.durationMinutes)
    writer.name("repeat")
    repeatDtoAdapter.toJson(writer, value_.repeat)
    writer.name("participants")
    listOfStringAdapter.toJson(writer, value_.participants)
    writer.endObject()
  }
}
