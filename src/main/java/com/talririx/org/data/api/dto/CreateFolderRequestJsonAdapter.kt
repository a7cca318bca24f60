/*
 * Converts CreateFolderRequest to and from a JSON object with keys "name" and "emoji", using one
 * shared String adapter for both. fromJson keeps a bitmask of whether "emoji" appeared. When it
 * did, the plain constructor is called. When it did not, Kotlin's default-arguments constructor is
 * called, so the data class's own default fills in the emoji.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CreateFolderRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CreateFolderRequest>() {
  /**
   * selectName returns a key's position in this list, so this order must match the 0 and 1
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name",
      "emoji")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  @Volatile
  private var constructorRef: Constructor<CreateFolderRequest>? = null

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("CreateFolderRequest").append(')')
  }

  public override fun fromJson(reader: JsonReader): CreateFolderRequest {
    var name: String? = null
    var emoji: String? = null
    // All bits set means every parameter with a default still uses it; bit 1 (value 2) belongs to
    // emoji, the second parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
        }
        1 -> {
          emoji = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("emoji", "emoji",
              reader)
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
    // This matches only when emoji was read, so no default is needed and emoji!! cannot fail.
    if (mask0 == 0xfffffffd.toInt()) {
      return CreateFolderRequest(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        emoji = emoji!!
      )
    } else {
      // Example: {"name":"a"} leaves mask0 at -1 and takes this path. The constructor is looked up
      // once, cached and reused by later calls.
      val localConstructor: Constructor<CreateFolderRequest> = this.constructorRef
          ?: CreateFolderRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // emoji goes in as null and is ignored because its mask bit is set; the trailing null fills
      // the marker parameter.
      return localConstructor.newInstance(
          name ?: throw Util.missingProperty("name", "name", reader),
          emoji,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: CreateFolderRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("emoji")
    stringAdapter.toJson(writer, value_.emoji)
    writer.endObject()
  }
}
