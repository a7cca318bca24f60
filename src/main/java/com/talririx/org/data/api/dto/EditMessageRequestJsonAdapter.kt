/*
 * Reads and writes EditMessageRequest as a JSON object with the keys text, encryptedPayloads and
 * encryptedText. fromJson stores each known value in a local, clears a bit in mask0 for each of
 * the two defaulted fields it reads, and skips unknown keys. When both defaulted keys appeared,
 * the constructor is called directly. Otherwise the synthetic defaults constructor, looked up once
 * and kept in constructorRef, receives the mask so that absent fields take their declared null
 * defaults.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class EditMessageRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<EditMessageRequest>() {
  /**
   * The index order must match the branches in fromJson: 0 text, 1 encryptedPayloads, 2
   * encryptedText.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("text", "encryptedPayloads",
      "encryptedText")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  private val nullableListOfEncryptedPayloadDtoAdapter:
      JsonAdapter<List<EncryptedPayloadDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EncryptedPayloadDto::class.java),
      emptySet(), "encryptedPayloads")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "encryptedText")

  @Volatile
  private var constructorRef: Constructor<EditMessageRequest>? = null

  /**
   * 40 is the exact length: 21 prefix characters, 18 for the class name and 1 parenthesis.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("EditMessageRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): EditMessageRequest {
    var text: String? = null
    var encryptedPayloads: List<EncryptedPayloadDto>? = null
    var encryptedText: String? = null
    // Bit 1 tracks encryptedPayloads and bit 2 tracks encryptedText; text is required and has no
    // bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for text throws at once, while a missing text key throws missingProperty
        // after the object is read.
        0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        1 -> {
          // An explicit JSON null still clears bit 1, so null is passed on rather than the
          // default.
          encryptedPayloads = nullableListOfEncryptedPayloadDtoAdapter.fromJson(reader)
          // Clear this parameter's bit: it was present in the JSON
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          encryptedText = nullableStringAdapter.fromJson(reader)
          // Clear this parameter's bit: it was present in the JSON
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        else -> {}
      }
    }
    reader.endObject()
    // 0xfffffff9 has bits 1 and 2 cleared. Example: a body with only text and encryptedText leaves
    // mask0 at 0xfffffffb, so bit 1 is still set, the reflective path runs and encryptedPayloads
    // takes its default.
    if (mask0 == 0xfffffff9.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return EditMessageRequest(
          text = text ?: throw Util.missingProperty("text", "text", reader),
          encryptedPayloads = encryptedPayloads,
          encryptedText = encryptedText
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<EditMessageRequest> = this.constructorRef ?:
          EditMessageRequest::class.java.getDeclaredConstructor(String::class.java, List::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The mask tells the constructor which parameters to default; the trailing null fills the
      // marker parameter.
      return localConstructor.newInstance(
          text ?: throw Util.missingProperty("text", "text", reader),
          encryptedPayloads,
          encryptedText,
          mask0,
          null
      )
    }
  }

  /**
   * All three keys are written in a fixed order; a null request throws, so nullable use needs
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: EditMessageRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("encryptedPayloads")
    nullableListOfEncryptedPayloadDtoAdapter.toJson(writer, value_.encryptedPayloads)
    writer.name("encryptedText")
    nullableStringAdapter.toJson(writer, value_.encryptedText)
    writer.endObject()
  }
}
