/*
 * Converts BlockedUserDto to and from a JSON object keyed _id, name, username and avatar. fromJson
 * reads the keys in any order into locals. It then builds the object directly, or, when username
 * or avatar was absent, through the Kotlin defaults constructor, which it finds by reflection and
 * caches in constructorRef. id and name must be present and non-null, while username and avatar
 * may be null or missing. toJson writes all four keys back in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BlockedUserDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BlockedUserDto>() {
  /**
   * Order matters here: selectName returns the index of the matched key, so the cases 0 to 3 in
   * fromJson follow this list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("_id", "name", "username",
      "avatar")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "username")

  /**
   * Filled after the first reflective lookup; Volatile makes the write visible to other threads,
   * and a race between threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<BlockedUserDto>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("BlockedUserDto").append(')') }

  override fun fromJson(reader: JsonReader): BlockedUserDto {
    var id: String? = null
    var name: String? = null
    var username: String? = null
    var avatar: String? = null
    // Starts with every bit set; clearing bit 2 or 3 records that username or avatar was read, so
    // the constructor does not replace that value with its default.
    var _mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // id
          id = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("id", "_id", reader)
        }
        1 -> {
          // name
          name = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("name", "name", reader)
        }
        2 -> {
          // username
          username = nullableStringAdapter.fromJson(reader)
          _mask = _mask and 0xfffffffb.toInt()
        }
        3 -> {
          // avatar
          avatar = nullableStringAdapter.fromJson(reader)
          _mask = _mask and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: if only username was read, the mask is 0xfffffffb, which differs from 0xfffffff3,
    // so the reflective branch runs with bit 3 still set and avatar takes its declared default.
    if (_mask == 0xfffffff3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return BlockedUserDto(
        id = id ?: throw Util.missingProperty("id", "_id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        username = username,
        avatar = avatar
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<BlockedUserDto> = this.constructorRef ?:
          BlockedUserDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments match the signature looked up above, and the trailing null fills the marker
      // parameter.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "_id", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          username,
          avatar,
          _mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: BlockedUserDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("_id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("username")
    nullableStringAdapter.toJson(writer, value_.username)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.endObject()
  }
}
