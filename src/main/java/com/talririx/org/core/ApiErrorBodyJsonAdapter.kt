/*
 * Maps a JSON object to ApiErrorBody and back. Reading matches keys against a fixed options table,
 * passes values to nested String and list adapters, and skips unknown keys along with their
 * values. A bit mask records which keys were seen. If all three are present, the plain constructor
 * is used; otherwise a reflected default-argument constructor receives the mask so missing fields
 * take their defaults.
 */
package com.talririx.org.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiErrorBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiErrorBody>() {
  /**
   * Positions here (message 0, error 1, errors 2) must match the branches and mask bits in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("message", "error", "errors")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  private val nullableListOfApiValidationErrorAdapter:
      JsonAdapter<List<ApiValidationError>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ApiValidationError::class.java),
      emptySet(), "errors")

  @Volatile
  private var constructorRef: Constructor<ApiErrorBody>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ApiErrorBody").append(')') }

  override fun fromJson(reader: JsonReader): ApiErrorBody {
    var message: String? = null
    var error: String? = null
    var errors: List<ApiValidationError>? = null
    // All bits start set, and each key read clears its own bit, so a bit still set means that
    // field takes its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }

        1 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }

        2 -> {
          errors = nullableListOfApiValidationErrorAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: all three keys clear bits 0 to 2, leaving 0xfffffff8; only "message" leaves
    // 0xfffffffe and goes to the reflective branch.
    if (mask0 == 0xfffffff8.toInt()) {
      return ApiErrorBody(
          message = message,
          error = error,
          errors = errors
      )
    } else {
      // Parameters are the three fields, the mask and a marker argument, which is passed as null
      // below.
      val constructorRef = this.constructorRef ?:
          ApiErrorBody::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return constructorRef.newInstance(
          message,
          error,
          errors,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ApiErrorBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.name("errors")
    nullableListOfApiValidationErrorAdapter.toJson(writer, value_.errors)
    writer.endObject()
  }
}
