/*
 * Converts UpdateGroupRequest to and from a JSON object with Moshi. Keys can come in any order;
 * each one read sets its field and clears its mask bit, and unknown keys are skipped. The final
 * mask picks either the plain constructor or the default-argument constructor. toJson writes name
 * and then description.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateGroupRequestJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateGroupRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "description")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  @Volatile
  private var constructorRef: Constructor<UpdateGroupRequest>? = null

  override fun toString(): String = "GeneratedJsonAdapter(UpdateGroupRequest)"

  override fun fromJson(reader: JsonReader): UpdateGroupRequest {
    var name: String? = null
    var description: String? = null
    // Bit 0 tracks name and bit 1 tracks description; a set bit tells Kotlin's default-argument
    // constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }

        1 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }

        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only when both keys appeared is every argument supplied, so a direct constructor call is
    // enough.
    if (mask0 == 0xfffffffc.toInt()) {
        return UpdateGroupRequest( name, description)
    }
    // Otherwise the reflective constructor, cached after its first lookup, takes the mask plus a
    // null marker; for example, if only description is sent, bit 0 stays set, so name defaults to
    // null.
    val localConstructor: Constructor<UpdateGroupRequest> = this.constructorRef ?:
        UpdateGroupRequest::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    return localConstructor.newInstance(name, description, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: UpdateGroupRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.endObject()
  }
}
