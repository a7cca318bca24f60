/*
 * Converts UpdateFolderRequest to and from a JSON object with Moshi. fromJson reads keys in any
 * order, skips unknown ones and records in a bit mask which fields appeared. That mask decides
 * whether to call the plain constructor or Kotlin's default-argument constructor, which is found
 * by reflection and cached.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateFolderRequestJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateFolderRequest>() {
  /**
   * The position in this list is what selectName returns: 0 for name, 1 for emoji and -1 for any
   * other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "emoji")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  @Volatile
  private var constructorRef: Constructor<UpdateFolderRequest>? = null

  override fun toString(): String = "GeneratedJsonAdapter(UpdateFolderRequest)"

  override fun fromJson(reader: JsonReader): UpdateFolderRequest {
    var name: String? = null
    var emoji: String? = null
    // With all bits set, every parameter still takes its default; reading a key clears that key's
    // bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }

        1 -> {
          emoji = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }

        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing both bits leaves 0xfffffffc, which means every argument was read and no defaults
    // are needed.
    if (mask0 == 0xfffffffc.toInt()) {
        return UpdateFolderRequest( name, emoji)
    }
    val localConstructor: Constructor<UpdateFolderRequest> = this.constructorRef ?:
        UpdateFolderRequest::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    // For example, if only name is present the mask is 0xfffffffe; bit 1 stays set, so emoji takes
    // its default of null.
    return localConstructor.newInstance(name, emoji, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: UpdateFolderRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("emoji")
    nullableStringAdapter.toJson(writer, value_.emoji)
    writer.endObject()
  }
}
