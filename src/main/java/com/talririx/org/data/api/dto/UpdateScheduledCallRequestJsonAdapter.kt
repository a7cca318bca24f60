/*
 * Converts UpdateScheduledCallRequest to and from JSON. fromJson reads each known key through a
 * nullable adapter, so explicit nulls are accepted, and records in a bit mask which keys appeared.
 * If all four keys appeared, it calls the normal constructor. Otherwise it calls Kotlin's
 * default-argument constructor through reflection, passing the mask so that absent fields take
 * their declared defaults. toJson passes all four fields to the writer.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class UpdateScheduledCallRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UpdateScheduledCallRequest>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("title", "startAt", "durationMinutes", "repeat")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "durationMinutes")

  private val nullableRepeatDtoAdapter: JsonAdapter<RepeatDto?> =
      moshi.adapter(RepeatDto::class.java, emptySet(), "repeat")

  /**
   * Caches the reflective constructor after the first lookup; concurrent first calls may each look
   * it up and store an equivalent value.
   */
  @Volatile
  private var constructorRef: Constructor<UpdateScheduledCallRequest>? = null

  public override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("UpdateScheduledCallRequest").append(')')
    }

  public override fun fromJson(reader: JsonReader): UpdateScheduledCallRequest {
    var title: String? = null
    var startAt: String? = null
    var durationMinutes: Int? = null
    var repeat: RepeatDto? = null
    // Starts with every bit set; bit n is cleared when the key at options index n is read, so a
    // bit still set means use the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          startAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          durationMinutes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          repeat = nullableRepeatDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only the low four bits being cleared means all keys were present; for example {"title":"a"}
    // leaves mask0 at 0xfffffffe, which fails this test and takes the reflective path.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return UpdateScheduledCallRequest(
          title = title,
          startAt = startAt,
          durationMinutes = durationMinutes,
          repeat = repeat
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<UpdateScheduledCallRequest> = this.constructorRef ?:
        UpdateScheduledCallRequest::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, Int::class.javaObjectType, RepeatDto::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
    // Arguments follow the looked-up signature: the four values, then the mask, then null for the
    // marker parameter.
    return localConstructor.newInstance(
        title,
        startAt,
        durationMinutes,
        repeat,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UpdateScheduledCallRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Because these fields are nullable, the writer's serializeNulls setting decides whether a
    // null value and its name are kept.
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("startAt")
    nullableStringAdapter.toJson(writer, value_.startAt)
    writer.name("durationMinutes")
    nullableIntAdapter.toJson(writer, value_.durationMinutes)
    writer.name("repeat")
    nullableRepeatDtoAdapter.toJson(writer, value_.repeat)
    writer.endObject()
  }
}
