/*
 * Converts between JSON objects and ChatUserDto with Moshi, reading "_id" into id and the other
 * three keys by their own names. fromJson collects values in locals and clears a mask bit for
 * avatar or username when its key appears. If both appeared it calls the plain constructor;
 * otherwise a reflectively found defaults constructor fills in the missing ones. toJson writes all
 * four keys in table order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatUserDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ChatUserDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("_id", "name", "avatar",
      "username")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "avatar")

  @Volatile
  private var constructorRef: Constructor<ChatUserDto>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ChatUserDto").append(')') }

  override fun fromJson(reader: JsonReader): ChatUserDto {
    var id: String? = null
    var name: String? = null
    var avatar: String? = null
    var username: String? = null
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // id and name have no default, so they clear no mask bit; a JSON null for either is
        // rejected here.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "_id",
            reader)
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
              "name", reader)
        }
        2 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 2).inv()
          mask = mask and 4.inv()
        }
        3 -> {
          username = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 3).inv()
          mask = mask and 8.inv()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // 0xfffffff3 is -1 with bits 2 and 3 cleared, so only a body containing both avatar and
    // username takes the direct call. Example: with avatar but no username the mask is 0xfffffffb,
    // and the reflective branch applies username's default.
    if (mask == 0xfffffff3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ChatUserDto(
          id = id ?: throw Util.missingProperty("id", "_id", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          avatar = avatar,
          username = username
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<ChatUserDto> = this.constructorRef ?:
          ChatUserDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Passes the four values, then the mask whose set bits mark the arguments to replace with
      // defaults, then null for the marker; the constructor is found on first use and kept in
      // constructorRef.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "_id", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          avatar,
          username,
          mask,
          /*DefaultConstructorMarker*/null
      )
    }
  }

  /**
   * A null value is rejected; avatar and username go through the nullable adapter, so whether
   * their nulls are written follows the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: ChatUserDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("_id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("username")
    nullableStringAdapter.toJson(writer, value_.username)
    writer.endObject()
  }
}
