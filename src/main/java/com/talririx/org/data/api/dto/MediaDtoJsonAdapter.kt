/*
 * Converts MediaDto to and from JSON objects with ten known keys, using one Moshi adapter per
 * value type, each obtained once when the adapter is built. fromJson reads keys in any order into
 * locals and records in a bit mask which defaulted constructor parameters were present. It then
 * calls the constructor directly when all were present, or otherwise through a reflected
 * constructor that fills in defaults. toJson writes the properties back in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MediaDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MediaDto>() {
  /**
   * selectName returns the index of the matched key in this list, so this order must match the
   * numbered branches in fromJson, and a new key needs both an entry here and a branch there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "filename", "mimeType",
      "originalMimeType", "encrypted", "size", "duration", "width", "height", "waveform")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "url")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "filename")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "encrypted")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "size")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "duration")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "width")

  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "waveform")

  /**
   * Caches the reflective constructor; concurrent first calls may each look it up and store an
   * equivalent value, so the cache only spares repeated lookups.
   */
  @Volatile
  private var constructorRef: Constructor<MediaDto>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("MediaDto").append(')') }

  override fun fromJson(reader: JsonReader): MediaDto {
    val result0: MediaDto
    reader.beginObject()
    // Bit i stands for constructor parameter i and starts set, meaning use the default; each
    // branch clears its bit once the key is read, even if the value read is null. url is parameter
    // 0 and has no default, so bit 0x1 is never cleared.
    var mask0 = -1
    var url: String? = null
    var filename: String? = null
    var mimeType: String? = null
    var originalMimeType: String? = null
    // encrypted and size start non-null because the reflective call passes them to primitive
    // parameters, where null would fail; while their bit is still set the constructor ignores
    // these values.
    var encrypted: Boolean? = false
    var size: Long? = 0L
    var duration: Long? = null
    var width: Int? = null
    var height: Int? = null
    var waveform: List<Int>? = null
    while (reader.hasNext()) {
      // A key that appears twice is read twice, and the later value wins.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // url is required: an explicit null throws here, and an absent key throws after the loop.
        0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
            reader)
        1 -> {
          filename = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          mimeType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          originalMimeType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          encrypted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("encrypted",
              "encrypted", reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          size = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          duration = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          width = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          height = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          waveform = nullableListOfIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // 0xfffffc01 has every bit set except bits 1 through 9, so it matches only when all nine
    // defaulted keys were read. Example: JSON with only url and size clears just 0x20, leaving
    // 0xffffffdf, so the reflective branch runs and the constructor supplies the other eight
    // values.
    if (mask0 == 0xfffffc01.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST", "USELESS_CAST")
      result0 = MediaDto(
        url = url ?: throw Util.missingProperty("url", "url", reader),
        filename = filename,
        mimeType = mimeType,
        originalMimeType = originalMimeType,
        encrypted = encrypted ?: throw Util.missingProperty("encrypted", "encrypted", reader),
        size = size ?: throw Util.missingProperty("size", "size", reader),
        duration = duration,
        width = width,
        height = height,
        waveform = waveform) as MediaDto
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST", "LocalVariableName")
      val constructor = this.constructorRef ?:
          MediaDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, Long::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask and a null marker follow the ten properties, matching the trailing int and marker
      // parameter types requested above.
      val _arg11 = mask0
      result0 = constructor.newInstance(url ?: throw Util.missingProperty("url", "url", reader),
          filename, mimeType, originalMimeType, encrypted, size, duration, width, height,
          waveform, _arg11, null)
    }
    return result0
  }

  /**
   * Writes all ten keys in a fixed order, and a null input throws. Null property values go through
   * the nullable adapters, so whether they appear depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: MediaDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("filename")
    nullableStringAdapter.toJson(writer, value.filename)
    writer.name("mimeType")
    nullableStringAdapter.toJson(writer, value.mimeType)
    writer.name("originalMimeType")
    nullableStringAdapter.toJson(writer, value.originalMimeType)
    writer.name("encrypted")
    booleanAdapter.toJson(writer, value.encrypted)
    writer.name("size")
    longAdapter.toJson(writer, value.size)
    writer.name("duration")
    nullableLongAdapter.toJson(writer, value.duration)
    writer.name("width")
    nullableIntAdapter.toJson(writer, value.width)
    writer.name("height")
    nullableIntAdapter.toJson(writer, value.height)
    writer.name("waveform")
    nullableListOfIntAdapter.toJson(writer, value.waveform)
    writer.endObject()
  }
}
