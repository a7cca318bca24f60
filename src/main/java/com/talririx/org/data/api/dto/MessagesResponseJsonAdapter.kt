/*
 * Converts MessagesResponse to and from a JSON object with "success", "messages" and "pagination"
 * keys, using one Moshi delegate adapter per field. fromJson reads each field into a local and
 * records in a bit mask which of the two defaultable fields appeared. It then calls either the
 * primary constructor or a default-argument constructor found by reflection and cached in
 * constructorRef. toJson writes all three keys in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MessagesResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MessagesResponse>() {
    /**
     * selectName returns a key's position in this list, so this order must match the 0, 1 and 2
     * branches in fromJson; any other key yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "messages",
        "pagination")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "success")

    private val listOfMessageDtoAdapter: JsonAdapter<List<MessageDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MessageDto::class.java),
        emptySet(), "messages")

    private val nullablePaginationDtoAdapter: JsonAdapter<PaginationDto?> =
        moshi.adapter(PaginationDto::class.java, emptySet(), "pagination")

    /**
     * Looked up on the first input that lacks a field. If two threads race, both find the same
     * constructor, so either write leaves a usable value.
     */
    @Volatile
    private var constructorRef: Constructor<MessagesResponse>? = null

    /**
     * Capacity 38 is the exact length: 21 characters of "GeneratedJsonAdapter(", 16 of the class
     * name and the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("MessagesResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): MessagesResponse {
      var result0: Boolean? = null
      var result1: List<MessageDto>? = null
      var result2: PaginationDto? = null
      // Starts with every bit set. Bit 1 is cleared when messages is read, and bit 2 when
      // pagination is read, even if its value is null.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
              result0 = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                  "success", reader)
          }
          1 -> {
              // messages
              result1 = listOfMessageDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messages",
                  "messages", reader)
              mask0 = mask0 and 0xfffffffd.toInt()
          }
          2 -> {
              // pagination
              result2 = nullablePaginationDtoAdapter.fromJson(reader)
              mask0 = mask0 and 0xfffffffb.toInt()
          }
          -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
          }
        }
      }
      // If a key repeats, the later value overwrites the earlier one.
      reader.endObject()
      // 0xfffffff9 means both bits were cleared, so every parameter has a value and result1 cannot
      // be null here. Example: with only success and messages in the input, mask0 is 0xfffffffd
      // and the else branch runs.
      if (mask0 == 0xfffffff9.toInt()) {
        return MessagesResponse(
          success = result0 ?: throw Util.missingProperty("success", "success", reader),
          messages = result1!!,
          pagination = result2
        )
      } else {
        // Kotlin's synthetic constructor takes the mask and a marker. Each parameter whose bit is
        // still set receives its declared default, so an absent messages or pagination falls back
        // to the class's defaults.
        val localConstructor: Constructor<MessagesResponse> = this.constructorRef ?:
            MessagesResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            List::class.java, PaginationDto::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
          result0 ?: throw Util.missingProperty("success", "success", reader),
          result1,
          result2,
          mask0,
          null
        )
      }
    }

    override fun toJson(writer: JsonWriter, value_: MessagesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("messages")
        listOfMessageDtoAdapter.toJson(writer, value_.messages)
        // With a null pagination, Moshi's writer drops this key unless serializeNulls is enabled.
        writer.name("pagination")
        nullablePaginationDtoAdapter.toJson(writer, value_.pagination)
        writer.endObject()
    }
}
