/*
 * Converts between JSON objects and ChannelDto values through Moshi. fromJson fills one local per
 * property from the shared delegate adapters and records in a bitmask which defaulted properties
 * arrived. It then calls the constructor directly if all of them arrived, or else a cached
 * default-arguments constructor that receives the mask. toJson writes all eight keys in a fixed
 * order, and reading skips unknown keys.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ChannelDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ChannelDto>() {
  /**
   * The position of each name here is the index selectName returns, so this order must stay in
   * step with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("_id", "name", "type",
      "position", "topic", "category", "isPrivate", "lastMessage")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "position")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "topic")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isPrivate")

  @Volatile
  private var constructorRef: Constructor<ChannelDto>? = null

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ChannelDto").append(')')
    }

  public override fun fromJson(reader: JsonReader): ChannelDto {
    var id: String? = null
    var name: String? = null
    var type: String? = null
    // 0 and false only fill primitive constructor slots; while the matching mask bit is set, the
    // default-arguments constructor ignores them.
    var position: Int? = 0
    var topic: String? = null
    var category: String? = null
    var isPrivate: Boolean? = false
    var lastMessage: String? = null
    // All bits start set, meaning "use the default"; reading the key at index n, for n from 3 to
    // 7, clears bit n, so position clears 0x08.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again and the later value wins.
      when (reader.selectName(options)) {
        // An explicit JSON null throws here, while an absent key is reported only after the object
        // ends.
        0 -> id = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("id", "_id", reader)
        1 -> name = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("name", "name", reader)
        2 -> type = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("type", "type", reader)
        3 -> {
          position = intAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("position", "position", reader)
          mask0 = mask0 and 0x0000_0008.inv()
        }
        4 -> {
          // An explicit null still clears the bit, so null replaces the property's default.
          topic = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000_0010.inv()
        }
        5 -> {
          category = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000_0020.inv()
        }
        6 -> {
          isPrivate = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("isPrivate", "isPrivate", reader)
          mask0 = mask0 and 0x0000_0040.inv()
        }
        7 -> {
          lastMessage = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000_0080.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // ~0xf8 means bits 3 to 7 are all cleared. For example, an object holding only _id, name, type
    // and position leaves the mask at 0xFFFFFFF7, fails this test and takes the reflective path,
    // so the other four properties get their defaults.
    if (mask0 == 0x0000_00f8.inv()) {
      return ChannelDto(
        id = id ?: throw Util.missingProperty("id", "_id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        position = position!!,
        topic = topic,
        category = category,
        isPrivate = isPrivate!!,
        lastMessage = lastMessage
      )
    } else {
      // The parameter list is the eight property types plus an int mask and the marker class, the
      // shape Kotlin gives a constructor with default arguments; the trailing null fills the
      // marker slot.
      val localConstructorRef = this.constructorRef
      val constructor: Constructor<ChannelDto> = localConstructorRef ?: ChannelDto::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java, Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      return constructor.newInstance(
          id ?: throw Util.missingProperty("id", "_id", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          type ?: throw Util.missingProperty("type", "type", reader),
          position,
          topic,
          category,
          isPrivate,
          lastMessage,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ChannelDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written on each call, even when its value equals the default.
    writer.beginObject()
    writer.name("_id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("position")
    intAdapter.toJson(writer, value_.position)
    writer.name("topic")
    nullableStringAdapter.toJson(writer, value_.topic)
    writer.name("category")
    nullableStringAdapter.toJson(writer, value_.category)
    writer.name("isPrivate")
    booleanAdapter.toJson(writer, value_.isPrivate)
    writer.name("lastMessage")
    nullableStringAdapter.toJson(writer, value_.lastMessage)
    writer.endObject()
  }
}
