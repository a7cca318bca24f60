/*
 * Converts CreateScheduledCallResponse to and from JSON with Moshi. Each field is handled by an
 * adapter taken from the Moshi instance at construction. fromJson gathers values into nullable
 * locals and builds the response only after the whole object is read. toJson writes the three
 * fields in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateScheduledCallResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CreateScheduledCallResponse>() {
  /**
   * The order of these names fixes the indices selectName returns: 0 is success, 1 is chat, 2 is
   * scheduledCall and -1 is any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "chat", "scheduledCall")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val chatDtoAdapter: JsonAdapter<ChatDto> = moshi.adapter(ChatDto::class.java, emptySet(),
      "chat")

  private val scheduledCallDtoAdapter: JsonAdapter<ScheduledCallDto> =
      moshi.adapter(ScheduledCallDto::class.java, emptySet(), "scheduledCall")

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("CreateScheduledCallResponse").append(')') }

  override fun fromJson(reader: JsonReader): CreateScheduledCallResponse {
    // Each local stays null until its key is seen; a repeated key overwrites the earlier value, so
    // the last one wins.
    var success: Boolean? = null
    var chat: ChatDto? = null
    var scheduledCall: ScheduledCallDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected here, separately from a key that is absent.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> chat = chatDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chat", "chat",
            reader)
        2 -> scheduledCall = scheduledCallDtoAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("scheduledCall", "scheduledCall", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value too leaves the reader at the next key, even when the value is a
          // nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key fails here; for example, {"success":true,"chat":{...}} fails on scheduledCall.
    return CreateScheduledCallResponse(
      success = success ?: throw Util.missingProperty("success", "success", reader),
      chat = chat ?: throw Util.missingProperty("chat", "chat", reader),
      scheduledCall = scheduledCall ?: throw Util.missingProperty("scheduledCall", "scheduledCall",
          reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateScheduledCallResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("chat")
    chatDtoAdapter.toJson(writer, value_.chat)
    writer.name("scheduledCall")
    scheduledCallDtoAdapter.toJson(writer, value_.scheduledCall)
    writer.endObject()
  }
}
