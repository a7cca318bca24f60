/*
 * Converts ScheduledCallDto to and from a JSON object with Moshi adapters fetched once per
 * instance. fromJson reads keys by options index and clears a mask bit for each defaulted
 * parameter that appears. It checks required fields after the object ends. It then calls the plain
 * constructor when every defaulted field was present, and otherwise a reflectively found defaults
 * constructor cached in constructorRef.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [ScheduledCallDto].
 */
public class ScheduledCallDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ScheduledCallDto>() {
  /**
   * Filled on the first decode that needs defaults and reused afterwards.
   */
  @Volatile
  private var constructorRef: Constructor<ScheduledCallDto>? = null

  private val options: JsonReader.Options = JsonReader.Options.of(
      "_id",
      "title",
      "creator",
      "startAt",
      "durationMinutes",
      "repeat",
      "status",
  )

  /**
   * Shared by id and creator, the two fields that accept JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
      String::class.java,
      emptySet(),
      "id",
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(
      String::class.java,
      emptySet(),
      "title",
  )

  /**
   * Primitive int adapter; a JSON null for durationMinutes comes back as null and is rejected by
   * the caller.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(
      Int::class.javaPrimitiveType,
      emptySet(),
      "durationMinutes",
  )

  private val repeatDtoAdapter: JsonAdapter<RepeatDto> = moshi.adapter(
      RepeatDto::class.java,
      emptySet(),
      "repeat",
  )

  /**
   * 38 is the exact length of GeneratedJsonAdapter(ScheduledCallDto).
   */
  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ScheduledCallDto").append(')')
  }

  public override fun fromJson(reader: JsonReader): ScheduledCallDto {
    var id: String? = null
    var title: String? = null
    var creator: String? = null
    var startAt: String? = null
    var durationMinutes: Int? = null
    var repeat: RepeatDto? = null
    var status: String? = null
    // Bits 0, 2, 5 and 6 track id, creator, repeat and status; the required fields never clear a
    // bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          // A null id clears the bit as well, giving the same null as the default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        2 -> {
          creator = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> startAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startAt",
            "startAt", reader)
        // A JSON null here throws at once; an absent key is caught only after endObject.
        4 -> durationMinutes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "durationMinutes", "durationMinutes", reader)
        5 -> {
          repeat = repeatDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("repeat",
              "repeat", reader)
          // Unlike id and creator, a JSON null for repeat throws instead of using RepeatDto().
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff9a is -1 with bits 0, 2, 5 and 6 cleared, so all four defaulted keys appeared;
    // repeat and status were then read non-null, which makes the !! hold.
    if (mask0 == 0xffffff9a.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ScheduledCallDto(
          id = id,
          title = title ?: throw Util.missingProperty("title", "title", reader),
          creator = creator,
          startAt = startAt ?: throw Util.missingProperty("startAt", "startAt", reader),
          durationMinutes = durationMinutes ?: throw Util.missingProperty("durationMinutes",
              "durationMinutes", reader),
          repeat = repeat!!,
          status = status!!,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ScheduledCallDto> = this.constructorRef ?:
          ScheduledCallDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          RepeatDto::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // For {"title":"x","startAt":"s","durationMinutes":30} the mask stays -1, so id and creator
      // become null, repeat becomes RepeatDto() and status becomes "scheduled"; the boxed
      // durationMinutes is unboxed for the int parameter.
      return localConstructor.newInstance(
          id,
          title ?: throw Util.missingProperty("title", "title", reader),
          creator,
          startAt ?: throw Util.missingProperty("startAt", "startAt", reader),
          durationMinutes ?: throw Util.missingProperty("durationMinutes", "durationMinutes",
              reader),
          repeat,
          status,
          mask0,
          null,
      )
    }
  }

  /**
   * Names all seven keys in constructor order; a null value throws rather than writing JSON null.
   */
  public override fun toJson(writer: JsonWriter, value_: ScheduledCallDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("_id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("creator")
    nullableStringAdapter.toJson(writer, value_.creator)
    writer.name("startAt")
    stringAdapter.toJson(writer, value_.startAt)
    writer.name("durationMinutes")
    intAdapter.toJson(writer, value_.durationMinutes)
    writer.name("repeat")
    repeatDtoAdapter.toJson(writer, value_.repeat)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
