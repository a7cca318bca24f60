/*
 * Converts ReplyToDto to and from a JSON object using per-field Moshi adapters fetched once at
 * construction. fromJson matches keys by index and records in a bit mask which defaulted fields
 * were present. It then builds the object through the plain constructor or through a cached
 * reflective defaults constructor.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [ReplyToDto].
 */
public class ReplyToDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReplyToDto>() {
  /**
   * Filled on the first decode that needs defaults; racing first calls may each look it up, and
   * later calls reuse the stored one.
   */
  @Volatile
  private var constructorRef: Constructor<ReplyToDto>? = null

  /**
   * The index of each name here is the branch number in the when of fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "_id",
      "type",
      "text",
      "sender",
      "media",
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(
      String::class.java,
      emptySet(),
      "id",
  )

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
      String::class.java,
      emptySet(),
      "sender",
  )

  private val nullableMediaDtoAdapter: JsonAdapter<MediaDto?> =
      moshi.adapter(MediaDto::class.java, emptySet(), "media")

  /**
   * 32 is the exact length of GeneratedJsonAdapter(ReplyToDto).
   */
  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ReplyToDto").append(')')
  }

  public override fun fromJson(reader: JsonReader): ReplyToDto {
    var id: String? = null
    var type: String? = null
    var text: String? = null
    var sender: String? = null
    var media: MediaDto? = null
    // Starts with all bits set; clearing bit 2, 3 or 4 marks text, sender or media as present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "_id", reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        2 -> {
          text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
              reader)
          // An explicit JSON null for text throws rather than defaulting to an empty string.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          sender = nullableStringAdapter.fromJson(reader)
          // A JSON null for sender also clears the bit, so null is passed explicitly.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          media = nullableMediaDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe3 means bits 2 to 4 are all cleared; text!! holds because that bit clears only
    // after a non-null read.
    if (mask0 == 0xffffffe3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ReplyToDto(
          id = id ?: throw Util.missingProperty("id", "_id", reader),
          type = type ?: throw Util.missingProperty("type", "type", reader),
          text = text!!,
          sender = sender,
          media = media,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ReplyToDto> = this.constructorRef ?:
          ReplyToDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, MediaDto::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // Bits still set make the synthetic constructor use defaults: for {"_id":"a","type":"t"} the
      // mask stays -1, giving text "" and null sender and media.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "_id", reader),
          type ?: throw Util.missingProperty("type", "type", reader),
          text,
          sender,
          media,
          mask0,
          null,
      )
    }
  }

  /**
   * Null values are rejected; wrap the adapter with nullSafe() to write them.
   */
  public override fun toJson(writer: JsonWriter, value_: ReplyToDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("_id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("sender")
    nullableStringAdapter.toJson(writer, value_.sender)
    writer.name("media")
    nullableMediaDtoAdapter.toJson(writer, value_.media)
    writer.endObject()
  }
}
