/*
 * Reads and writes EndCallRequest as a JSON object with two booleans. Both parameters have
 * defaults, so fromJson clears one mask bit for each field it sees. It uses the plain constructor
 * only when both fields appeared. Otherwise the cached defaults constructor fills in the missing
 * ones.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet
import java.lang.reflect.Constructor

/** JSON adapter for EndCallRequest. */
@Suppress("DEPRECATION")
class EndCallRequestJsonAdapter(moshi: Moshi) : JsonAdapter<EndCallRequest>() {

  private val options: JsonReader.Options = JsonReader.Options.of("cancelled", "missed")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "cancelled")

  @Volatile
  private var constructorRef: Constructor<EndCallRequest>? = null

  override fun fromJson(reader: JsonReader): EndCallRequest {
    // Starting at false keeps these non-null for the direct path's !!. On the reflective path, the
    // value passed for an unseen field is replaced by its default.
    var cancelled: Boolean? = false
    var missed: Boolean? = false
    // Bit 0 (value 1) stands for cancelled and bit 1 (value 2) for missed.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          cancelled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cancelled",
              "cancelled", reader)
          // An explicit null throws, so a field that was seen always holds a Boolean.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          missed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("missed", "missed",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with bits 0 and 1 cleared. Example: {"missed":true} leaves mask0 at
    // 0xfffffffd, so this test fails and cancelled takes its default.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return EndCallRequest(
          cancelled = cancelled!!,
          missed = missed!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<EndCallRequest> = this.constructorRef ?:
          EndCallRequest::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
              Boolean::class.javaPrimitiveType, Integer.TYPE,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments are the two booleans, the mask and the marker. An empty object passes mask0
      // = -1, which gives false for both flags.
      return localConstructor.newInstance(
          cancelled,
          missed,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: EndCallRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cancelled")
    booleanAdapter.toJson(writer, value_.cancelled)
    writer.name("missed")
    booleanAdapter.toJson(writer, value_.missed)
    writer.endObject()
  }

  /**
   * Capacity 36 is the exact length: 21 for the prefix, 14 for the class name and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("EndCallRequest").append(')') }
}
