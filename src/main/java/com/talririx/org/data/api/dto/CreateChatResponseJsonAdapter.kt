/*
 * Converts CreateChatResponse to and from JSON with Moshi. fromJson requires success and chat and
 * treats existing as optional. The presence of existing is tracked in mask0, and when it is absent
 * the object is built through a reflected default-arguments constructor cached in constructorRef.
 * toJson writes all three properties in order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateChatResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CreateChatResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "chat", "existing")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val chatDtoAdapter: JsonAdapter<ChatDto> = moshi.adapter(ChatDto::class.java,
      emptySet(), "chat")

  @Volatile
  private var constructorRef: Constructor<CreateChatResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("CreateChatResponse").append(')') }

  override fun fromJson(reader: JsonReader): CreateChatResponse {
    var success: Boolean? = null
    var chat: ChatDto? = null
    // Starts as false rather than null, so the cast below succeeds and a primitive placeholder can
    // be passed reflectively when the key is absent.
    var existing: Boolean? = false
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
        }
        1 -> {
          chat = chatDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chat", "chat", reader)
        }
        2 -> {
          // An explicit JSON null for existing throws, whereas a missing key falls back to the
          // default.
          existing = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("existing",
              "existing", reader)
          // Clears bit 2 (value 4), the position of existing, so -1 becomes 0xfffffffb.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when existing was read, so all three values are known.
    if (mask0 == 0xfffffffb.toInt()) {
      @Suppress("DEPRECATION_ERROR")
      return CreateChatResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        chat = chat ?: throw Util.missingProperty("chat", "chat", reader),
        existing = existing as Boolean
      )
    } else {
      val localConstructor: Constructor<CreateChatResponse> = this.constructorRef ?:
          CreateChatResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          ChatDto::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Because bit 2 is still set, the constructor replaces the placeholder false passed for
      // existing with its default. A missing success or chat throws before the call.
      return localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          chat ?: throw Util.missingProperty("chat", "chat", reader),
          existing,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: CreateChatResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("chat")
    chatDtoAdapter.toJson(writer, value_.chat)
    writer.name("existing")
    booleanAdapter.toJson(writer, value_.existing)
    writer.endObject()
  }
}
