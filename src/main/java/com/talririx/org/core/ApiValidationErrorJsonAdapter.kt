/*
 * Reads and writes ApiValidationError as a JSON object with a single "msg" key, skipping other
 * keys with their values. A one-bit mask shows whether "msg" appeared. If it did, the plain
 * constructor runs; if not, a reflected default-argument constructor, cached after the first
 * lookup, receives the mask so msg takes its default.
 */
package com.talririx.org.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiValidationErrorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiValidationError>() {
  private val options: JsonReader.Options = JsonReader.Options.of("msg")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "msg")

  @Volatile
  private var constructorRef: Constructor<ApiValidationError>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ApiValidationError").append(')') }

  override fun fromJson(reader: JsonReader): ApiValidationError {
    var msg: String? = null
    // Starts as all ones, and reading "msg" clears bit 0.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          msg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"msg":"x","code":1} skips "code" and clears bit 0, giving 0xfffffffe; {} leaves -1
    // and goes to the reflective branch.
    if (mask0 == 0xfffffffe.toInt()) {
      return ApiValidationError(
          msg = msg
      )
    } else {
      val constructorRef = this.constructorRef ?:
          ApiValidationError::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      return constructorRef.newInstance(
          msg,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ApiValidationError?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.endObject()
  }
}
