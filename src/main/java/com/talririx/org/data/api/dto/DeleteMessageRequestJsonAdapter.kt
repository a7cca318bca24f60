/*
 * Converts DeleteMessageRequest to and from JSON with Moshi. fromJson records in a bitmask which
 * parameters were absent. It then either calls the constructor directly or reflectively calls the
 * Kotlin defaults constructor, so a missing field gets its declared default.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeleteMessageRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeleteMessageRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("forEveryone")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "forEveryone")

  /**
   * Stored after the first reflective lookup, so later parses that hit a missing field reuse it.
   */
  @Volatile
  private var constructorRef: Constructor<DeleteMessageRequest>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("DeleteMessageRequest").append(')') }

  override fun fromJson(reader: JsonReader): DeleteMessageRequest {
    var forEveryone: Boolean? = false
    // With all bits set, every parameter counts as missing; bit 0 tracks forEveryone.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          forEveryone = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("forEveryone",
              "forEveryone", reader)
          // Clearing bit 0 marks forEveryone as supplied, so -1 becomes 0xfffffffe.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This matches only when forEveryone was present, as in {"forEveryone":true}; for {} the mask
    // stays -1.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters excluding marker params are non-null, call the constructor directly.
      return DeleteMessageRequest(
         forEveryone = forEveryone!!
      )
    }
    // Reflectively invoke the synthetic defaults constructor with a bitmask
    val constructor = this.constructorRef ?:
        DeleteMessageRequest::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Bit 0 set in the mask makes the defaults constructor use false; the trailing null fills the
    // marker parameter.
    return constructor.newInstance(forEveryone, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: DeleteMessageRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("forEveryone")
    booleanAdapter.toJson(writer, value_.forEveryone)
    writer.endObject()
  }
}
