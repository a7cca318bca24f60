/*
 * Reads and writes SimpleResponse JSON, where success must be present and non-null while message
 * may be null or absent. fromJson records in a bit mask which optional keys appeared. It then
 * picks between the plain constructor and the defaults-filling one, which is looked up by
 * reflection once and cached.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SimpleResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SimpleResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<SimpleResponse>? = null

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SimpleResponse").append(')')
  }

  public override fun fromJson(reader: JsonReader): SimpleResponse {
    var success: Boolean? = null
    var message: String? = null
    // Bit 1 cleared once "message" has been read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> {
          message = nullableStringAdapter.fromJson(reader)
          // Clearing bit 1 turns -1 into 0xfffffffd, which is -3, and this happens even when the
          // value is an explicit null.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"success":true} leaves the mask at -1, so the defaults path runs and message
    // becomes null by default.
    if (mask0 == 0xfffffffd.toInt()) {
      // Every defaulted parameter was present, call the constructor directly.
      return SimpleResponse(
          success = success ?: throw Util.missingProperty("success", "success", reader),
          message = message
      )
    } else {
      // Use the synthetic constructor so missing parameters take their defaults.
      val localConstructor: Constructor<SimpleResponse> = this.constructorRef ?:
          SimpleResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The arguments follow the synthetic constructor: success, message, the mask and a null
      // marker slot.
      return localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          message,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: SimpleResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
