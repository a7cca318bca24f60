/*
 * Converts UpdateScheduledCallResponse to and from JSON, with both fields required and non-null.
 * fromJson matches keys against options and skips unknown ones. A JSON null fails at once, while a
 * missing key fails only after the object ends. toJson writes success, then scheduledCall.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UpdateScheduledCallResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UpdateScheduledCallResponse>() {
  /**
   * Positions here are the selectName results in fromJson: 0 selects success, 1 selects
   * scheduledCall.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "scheduledCall")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val scheduledCallDtoAdapter: JsonAdapter<ScheduledCallDto> =
      moshi.adapter(ScheduledCallDto::class.java, emptySet(), "scheduledCall")

  public override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("UpdateScheduledCallResponse").append(')')
    }

  public override fun fromJson(reader: JsonReader): UpdateScheduledCallResponse {
    var success: Boolean? = null
    var scheduledCall: ScheduledCallDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        // Errors thrown while parsing the nested object pass straight out, since nothing here
        // catches them.
        1 -> scheduledCall = scheduledCallDtoAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("scheduledCall", "scheduledCall", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UpdateScheduledCallResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        scheduledCall = scheduledCall ?: throw Util.missingProperty("scheduledCall",
            "scheduledCall", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UpdateScheduledCallResponse?) {
    // Null input is rejected here; wrapping this adapter with nullSafe() writes null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("scheduledCall")
    scheduledCallDtoAdapter.toJson(writer, value_.scheduledCall)
    writer.endObject()
  }
}
