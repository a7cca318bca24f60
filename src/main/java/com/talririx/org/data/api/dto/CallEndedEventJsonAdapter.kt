/*
 * Converts CallEndedEvent to and from a JSON object with chatId, cancelled and missed. fromJson
 * requires a non-null chatId and treats the two booleans as optional, recording in _mask which
 * ones it read. If both were read, it calls the primary constructor. Otherwise it uses the Kotlin
 * defaults constructor, looked up once by reflection and kept in constructorRef, so the class's
 * own defaults fill the gaps. An explicit JSON null for any of the three keys throws.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CallEndedEventJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CallEndedEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("chatId", "cancelled", "missed")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "chatId")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "cancelled")

  @Volatile
  private var constructorRef: Constructor<CallEndedEvent>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("CallEndedEvent").append(')') }

  override fun fromJson(reader: JsonReader): CallEndedEvent {
    var chatId: String? = null
    // This initial false is passed only when the key is absent, and then the still-set mask bit
    // makes the constructor use the declared default instead.
    var cancelled: Boolean = false
    var missed: Boolean = false
    var _mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // chatId
          chatId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("chatId", "chatId", reader)
        }
        1 -> {
          // cancelled
          cancelled = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("cancelled", "cancelled", reader)
          // Clears bit 1, the position of cancelled among the constructor parameters; missed below
          // clears bit 2.
          _mask = _mask and 0xfffffffd.toInt()
        }
        2 -> {
          // missed
          missed = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("missed", "missed", reader)
          _mask = _mask and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff9 has bits 1 and 2 cleared. Example: if only missed was read, the mask is
    // 0xfffffffb, so the reflective branch runs and cancelled gets its declared default.
    if (_mask == 0xfffffff9.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return CallEndedEvent(
        chatId = chatId ?: throw Util.missingProperty("chatId", "chatId", reader),
        cancelled = cancelled,
        missed = missed
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CallEndedEvent> = this.constructorRef ?:
          CallEndedEvent::class.java.getDeclaredConstructor(String::class.java,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // The arguments follow the signature looked up above: the three fields, then the mask, then
      // null for the marker parameter.
      return localConstructor.newInstance(
          chatId ?: throw Util.missingProperty("chatId", "chatId", reader),
          cancelled,
          missed,
          _mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CallEndedEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chatId")
    stringAdapter.toJson(writer, value_.chatId)
    writer.name("cancelled")
    booleanAdapter.toJson(writer, value_.cancelled)
    writer.name("missed")
    booleanAdapter.toJson(writer, value_.missed)
    writer.endObject()
  }
}
