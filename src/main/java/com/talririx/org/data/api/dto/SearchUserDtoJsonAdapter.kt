/*
 * Converts SearchUserDto to and from JSON with Moshi. fromJson reads the object's keys in any
 * order and records in a bit mask which optional keys appeared. If every optional key appeared, it
 * calls the ordinary constructor. Otherwise it calls a cached reflective constructor, which
 * applies the Kotlin defaults for the absent ones. toJson writes all five keys in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SearchUserDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SearchUserDto>() {
  /**
   * The order of these names sets the indexes that selectName returns below, from 0 for _id
   * through 4 for bio.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("_id", "name", "username",
      "avatar", "bio")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "username")

  @Volatile
  private var constructorRef: Constructor<SearchUserDto>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("SearchUserDto").append(')') }

  override fun fromJson(reader: JsonReader): SearchUserDto {
    var id: String? = null
    var name: String? = null
    var username: String? = null
    var avatar: String? = null
    var bio: String? = null
    // Each set bit tells the defaults constructor to use the default for that parameter. The mask
    // starts at -1, with all bits set, and bits 2, 3 and 4 (username, avatar, bio) are cleared as
    // those keys are read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a required field fails here at once, while a missing key only fails at
        // construction.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "_id",
            reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> {
          username = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value read is null, so a present key counts as given.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          bio = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown keys are skipped together with their values, so extra fields in the payload do
          // not stop parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe3 means bits 2, 3 and 4 are all cleared, so every optional key was present. For
    // example, a body with only _id and name leaves mask0 at -1 and falls through to the
    // reflective path.
    if (mask0 == 0xffffffe3.toInt()) {
      return SearchUserDto(
        id = id ?: throw Util.missingProperty("id", "_id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        username = username,
        avatar = avatar,
        bio = bio,
      )
    }
    // This constructor takes the five values, the mask and a marker argument, and fills in
    // defaults for each parameter whose bit is still set.
    val localConstructor: Constructor<SearchUserDto> = this.constructorRef ?:
        SearchUserDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      id ?: throw Util.missingProperty("id", "_id", reader),
      name ?: throw Util.missingProperty("name", "name", reader),
      username,
      avatar,
      bio,
      mask0,
      null,
    )
  }

  override fun toJson(writer: JsonWriter, value_: SearchUserDto?) {
    // Callers that need to write null values must wrap this adapter with nullSafe().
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
    writer.name("bio")
    nullableStringAdapter.toJson(writer, value_.bio)
    writer.endObject()
  }
}
