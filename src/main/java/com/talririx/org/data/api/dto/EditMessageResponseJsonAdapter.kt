/*
 * Reads and writes EditMessageResponse as a JSON object with success and message, delegating the
 * nested message to the MessageDto adapter from the same Moshi instance. Only success has a
 * default, and bit 0 of mask0 tracks it. If success was read, the constructor runs directly.
 * Otherwise the cached synthetic defaults constructor applies the declared default of true.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class EditMessageResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<EditMessageResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val messageDtoAdapter: JsonAdapter<MessageDto> = moshi.adapter(MessageDto::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<EditMessageResponse>? = null

  /**
   * 41 is the exact length: 21 prefix characters, 19 for the class name and 1 parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("EditMessageResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): EditMessageResponse {
    // When the key is absent, this false is passed but bit 0 stays set, so the result gets success
    // true, the declared default.
    var success: Boolean? = false
    var message: MessageDto? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for success throws rather than falling back to the default.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          // Clear this parameter's bit: it was present in the JSON
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // message is required: a JSON null throws here, and a missing key throws missingProperty
        // once the object ends.
        1 -> message = messageDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        else -> {}
      }
    }
    reader.endObject()
    // Example: a body holding only message never clears bit 0, so mask0 stays -1 and the
    // reflective path runs.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return EditMessageResponse(
          success = success!!,
          message = message ?: throw Util.missingProperty("message", "message", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<EditMessageResponse> = this.constructorRef ?:
          EditMessageResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          MessageDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // mask0 and the null marker come last, matching the Int and marker types in the looked-up
      // signature.
      return localConstructor.newInstance(
          success,
          message ?: throw Util.missingProperty("message", "message", reader),
          mask0,
          null
      )
    }
  }

  /**
   * Both keys are always written; a null response throws, so nullable use needs nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: EditMessageResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("message")
    messageDtoAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
