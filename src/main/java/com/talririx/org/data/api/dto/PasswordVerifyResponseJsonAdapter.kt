/*
 * Reads and writes PasswordVerifyResponse JSON with Moshi's streaming API. fromJson matches keys
 * by index and tracks in a bit mask which of the three defaulted fields were present. It then uses
 * the primary constructor when all three arrived, or the cached synthetic default-argument
 * constructor otherwise. Only success is required.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/** 비밀번호 검증 응답 JSON 어댑터 */
public class PasswordVerifyResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PasswordVerifyResponse>() {
  /**
   * Indexes 0 to 3 here are what the when branches in fromJson match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "required", "hint",
      "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "hint")

  /**
   * Filled by the first call that needs the reflective path; concurrent first calls may each look
   * it up, and the last write is kept.
   */
  @Volatile
  private var constructorRef: Constructor<PasswordVerifyResponse>? = null

  /**
   * Capacity 44 is exactly the length of the built text.
   */
  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("PasswordVerifyResponse").append(')') }

  public override fun fromJson(reader: JsonReader): PasswordVerifyResponse {
    var success: Boolean? = null
    var required: Boolean? = false
    var hint: String? = null
    var message: String? = null
    // Bit 0 is success, which has no default and is never cleared; bits 1 to 3 stand for required,
    // hint and message.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // success
          success = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
        }
        1 -> {
          // required
          required = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("required",
              "required", reader)
          // A JSON null for required throws above, so a cleared bit always comes with a real
          // Boolean.
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          // hint
          hint = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          // message
          message = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 means bits 1 to 3 were all cleared, so required, hint and message all appeared.
    // Example: {"success":true} keeps mask0 at -1, so the reflective path applies and required
    // becomes false.
    if (mask0 == 0xfffffff1.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return PasswordVerifyResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        required = required!!,
        hint = hint,
        message = message,
      )
    }
    // The parameter list is the four field types, then the mask Int, then the marker, in that
    // order.
    @Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
    val localConstructor: Constructor<PasswordVerifyResponse> = this.constructorRef ?:
        PasswordVerifyResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The constructor uses the declared default for each set bit, so the required value passed
    // here only counts when bit 1 was cleared.
    return localConstructor.newInstance(
        success ?: throw Util.missingProperty("success", "success", reader),
        required,
        hint,
        message,
        mask0,
        null
    )
  }

  /**
   * Null input throws unless wrapped with nullSafe(); a null hint or message is kept or dropped as
   * the writer's serializeNulls setting decides.
   */
  public override fun toJson(writer: JsonWriter, value_: PasswordVerifyResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    this.booleanAdapter.toJson(writer, value_.success)
    writer.name("required")
    this.booleanAdapter.toJson(writer, value_.required)
    writer.name("hint")
    this.nullableStringAdapter.toJson(writer, value_.hint)
    writer.name("message")
    this.nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
