/*
 * Converts MediaFileDto to and from JSON, reading the eight keys in options in any order and
 * writing them back in a fixed order. fromJson tracks in a bit mask which defaulted parameters
 * were present. It calls the constructor directly only when all seven were. Otherwise it uses a
 * reflected constructor, cached in constructorRef, that applies the class defaults.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MediaFileDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MediaFileDto>() {
  /**
   * The index order must match the branches in fromJson; "_id" feeds the id property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("_id", "url", "filename",
      "mimeType", "encrypted", "size", "originalMimeType", "originalName")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "url")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "encrypted")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "size")

  @Volatile
  private var constructorRef: Constructor<MediaFileDto>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("MediaFileDto").append(')') }

  override fun fromJson(reader: JsonReader): MediaFileDto {
    val result0: MediaFileDto
    reader.beginObject()
    // Here id is parameter 0 and has a default, so bit 0x1 is cleared when "_id" is read. url is
    // parameter 1 and is required, so bit 0x2 is never cleared.
    var mask0 = -1
    var id: String? = null
    var url: String? = null
    var filename: String? = null
    var mimeType: String? = null
    // encrypted starts as false because its reflective parameter is a primitive boolean; size may
    // start null since its parameter is a boxed Long.
    var encrypted: Boolean? = false
    var size: Long? = null
    var originalMimeType: String? = null
    var originalName: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        // An explicit null url throws here rather than being kept; an absent url throws after the
        // loop.
        1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
            reader)
        2 -> {
          filename = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          mimeType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          encrypted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("encrypted",
              "encrypted", reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          size = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          originalMimeType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          originalName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // 0xffffff02 leaves only bit 1 and bits 8 and up set, so it matches only when all seven
    // defaulted keys were read. Example: {"url":"a","encrypted":true} leaves 0xffffffef, so the
    // reflective branch runs, and id, filename, mimeType, size, originalMimeType and originalName
    // take their null defaults.
    if (mask0 == 0xffffff02.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST", "USELESS_CAST")
      result0 = MediaFileDto(
        id = id,
        url = url ?: throw Util.missingProperty("url", "url", reader),
        filename = filename,
        mimeType = mimeType,
        encrypted = encrypted ?: throw Util.missingProperty("encrypted", "encrypted", reader),
        size = size,
        originalMimeType = originalMimeType,
        originalName = originalName) as MediaFileDto
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST", "LocalVariableName")
      val constructor = this.constructorRef ?:
          MediaFileDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          Long::class.javaObjectType, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The mask goes after the eight properties, followed by a null marker, matching the
      // parameter types requested above.
      val _arg8 = mask0
      result0 = constructor.newInstance(id, url ?: throw Util.missingProperty("url", "url",
          reader), filename, mimeType, encrypted, size, originalMimeType, originalName, _arg8, null)
    }
    return result0
  }

  /**
   * Writes every key, including "_id", so writing out a value that was read back keeps the same
   * key names; null values follow the writer's null setting.
   */
  override fun toJson(writer: JsonWriter, value: MediaFileDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("_id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("filename")
    nullableStringAdapter.toJson(writer, value.filename)
    writer.name("mimeType")
    nullableStringAdapter.toJson(writer, value.mimeType)
    writer.name("encrypted")
    booleanAdapter.toJson(writer, value.encrypted)
    writer.name("size")
    nullableLongAdapter.toJson(writer, value.size)
    writer.name("originalMimeType")
    nullableStringAdapter.toJson(writer, value.originalMimeType)
    writer.name("originalName")
    nullableStringAdapter.toJson(writer, value.originalName)
    writer.endObject()
  }
}
