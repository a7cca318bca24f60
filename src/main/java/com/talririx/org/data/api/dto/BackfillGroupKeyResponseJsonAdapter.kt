/*
 * Parses BackfillGroupKeyResponse, whose three properties all have Kotlin defaults, while
 * recording in a bit mask which of them the JSON supplied. When all three arrive, the public
 * constructor is called directly. Otherwise the synthetic defaults constructor is invoked
 * reflectively with the mask, so Kotlin fills in the defaults for the missing fields. toJson
 * writes all three fields unconditionally.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class BackfillGroupKeyResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BackfillGroupKeyResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "added", "replaced")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "added")

  @Volatile
  private var constructorRef: Constructor<BackfillGroupKeyResponse>? = null

  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("BackfillGroupKeyResponse").append(')') }

  public override fun fromJson(reader: JsonReader): BackfillGroupKeyResponse {
    // These initial values only fill the argument slots; for a missing field, the mask decides
    // that the default is used.
    var success: Boolean? = false
    var added: Int? = 0
    var replaced: Int? = 0
    // Starts as all ones; reading success, added or replaced clears bit 0, 1 or 2 respectively.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          added = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("added", "added", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          replaced = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("replaced", "replaced",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When all three fields are present, bits 0–2 are cleared, giving 0xfffffff8. If only success
    // arrives, the mask is 0xfffffffe, and its set bits 1 and 2 make the constructor default added
    // and replaced.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return BackfillGroupKeyResponse(
          success = success!!,
          added = added!!,
          replaced = replaced!!
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<BackfillGroupKeyResponse> =
        this.constructorRef ?: BackfillGroupKeyResponse::class.java.getDeclaredConstructor(Boolean::
        class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
        it }
    // Arguments follow the synthetic constructor's signature: the three values, then the mask,
    // then a null marker.
    return localConstructor.newInstance(
        success,
        added,
        replaced,
        mask0,
        /* DefaultConstructorMarker */ null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: BackfillGroupKeyResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("added")
    intAdapter.toJson(writer, value_.added)
    writer.name("replaced")
    intAdapter.toJson(writer, value_.replaced)
    writer.endObject()
  }
}
