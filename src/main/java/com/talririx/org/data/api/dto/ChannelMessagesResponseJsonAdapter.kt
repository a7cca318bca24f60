/*
 * Converts between JSON objects and ChannelMessagesResponse values, reading success and messages
 * and skipping other keys. The success key is required, while messages has a default. fromJson
 * keeps one mask bit for whether messages arrived and chooses between the plain constructor and a
 * cached default-arguments constructor. toJson always writes both keys.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ChannelMessagesResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ChannelMessagesResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "messages")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  /**
   * The parameterized List<MessageDto> type makes Moshi supply an element adapter for MessageDto.
   */
  private val listOfMessageDtoAdapter: JsonAdapter<List<MessageDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MessageDto::class.java),
      emptySet(), "messages")

  @Volatile
  private var constructorRef: Constructor<ChannelMessagesResponse>? = null

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("ChannelMessagesResponse").append(')')
    }

  public override fun fromJson(reader: JsonReader): ChannelMessagesResponse {
    var success: Boolean? = null
    var messages: List<MessageDto>? = null
    // Only bit 1 is used, standing for messages, the second constructor parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = booleanAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("success", "success", reader)
        1 -> {
          // An explicit null list throws rather than falling back to the empty default.
          messages = listOfMessageDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("messages", "messages", reader)
          mask0 = mask0 and 0xFFFF_FFFD.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The two values are equal only when messages was read. For example, {"success":true} leaves
    // the mask at -1, and the reflective branch then builds with emptyList().
    if (mask0 == 0xFFFF_FFFD.toInt()) {
      // The cast holds because the bit is cleared only after a non-null list is stored.
      @Suppress("UNCHECKED_CAST") return ChannelMessagesResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        messages = messages as List<MessageDto>
      )
    } else {
      // If success is absent, missingProperty is thrown while the arguments are evaluated.
      val localConstructorRef = this.constructorRef
      val constructor: Constructor<ChannelMessagesResponse> =
          localConstructorRef ?: ChannelMessagesResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      return constructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          messages,
          mask0,
          null
      )
    }
  }

  /**
   * A null value throws, so a caller that needs null must wrap the adapter with nullSafe().
   */
  public override fun toJson(writer: JsonWriter, value_: ChannelMessagesResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("messages")
    listOfMessageDtoAdapter.toJson(writer, value_.messages)
    writer.endObject()
  }
}
