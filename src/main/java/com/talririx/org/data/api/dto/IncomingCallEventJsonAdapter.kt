/*
 * Maps IncomingCallEvent to and from a JSON object with four keys. chatId, callerId and callerName
 * are required strings: an explicit null raises unexpectedNull while reading, and an absent key
 * raises missingProperty after the object closes. callerAvatar is optional, and mask0 records
 * whether it appeared, which decides between the direct constructor and a cached reflective call
 * to the defaults constructor. Unknown keys are skipped, and a repeated key keeps its last value.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST", "DEPRECATION", "ArrayInDataClass", "RedundantVisibilityModifier")
public class IncomingCallEventJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<IncomingCallEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("chatId", "callerId", "callerName",
      "callerAvatar")

  /**
   * This one non-null String adapter serves all three required fields, even though it is requested
   * under the name chatId.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "chatId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "callerAvatar")

  @Volatile
  private var constructorRef: Constructor<IncomingCallEvent>? = null

  override fun toString(): String = "GeneratedJsonAdapter(IncomingCallEvent)"

  override fun fromJson(reader: JsonReader): IncomingCallEvent {
    var chatId: String? = null
    var callerId: String? = null
    var callerName: String? = null
    var callerAvatar: String? = null
    // Only bit 3, which matches callerAvatar's constructor position, is ever cleared. The required
    // fields need no bit because they are checked directly.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> chatId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chatId",
            "chatId", reader)
        1 -> callerId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("callerId",
            "callerId", reader)
        2 -> callerName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("callerName",
            "callerName", reader)
        3 -> {
          callerAvatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xfffffff7 only when the callerAvatar key was present, even with a null
    // value, so the primary constructor can be called directly.
    return if (mask0 == 0xfffffff7.toInt()) {
      IncomingCallEvent(
        chatId = chatId ?: throw Util.missingProperty("chatId", "chatId", reader),
        callerId = callerId ?: throw Util.missingProperty("callerId", "callerId", reader),
        callerName = callerName ?: throw Util.missingProperty("callerName", "callerName", reader),
        callerAvatar = callerAvatar
      )
    } else {
      // This path runs when callerAvatar was absent. mask0 stays -1, so the synthetic constructor
      // applies callerAvatar's default of null. The set bits for the three required positions have
      // no effect because those parameters have no defaults.
      val localConstructor: Constructor<IncomingCallEvent> = this.constructorRef ?:
          IncomingCallEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The required values are null-checked again on this path, so a missing key still fails with
      // missingProperty instead of passing null into the constructor.
      localConstructor.newInstance(
          chatId ?: throw Util.missingProperty("chatId", "chatId", reader),
          callerId ?: throw Util.missingProperty("callerId", "callerId", reader),
          callerName ?: throw Util.missingProperty("callerName", "callerName", reader),
          callerAvatar,
          mask0,
          null
      )
    }
  }

  /**
   * Writes all four keys in declaration order, with callerAvatar passed to the nullable adapter
   * even when it is null. A null value_ is rejected unless the adapter is wrapped in nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: IncomingCallEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chatId")
    stringAdapter.toJson(writer, value_.chatId)
    writer.name("callerId")
    stringAdapter.toJson(writer, value_.callerId)
    writer.name("callerName")
    stringAdapter.toJson(writer, value_.callerName)
    writer.name("callerAvatar")
    nullableStringAdapter.toJson(writer, value_.callerAvatar)
    writer.endObject()
  }
}
