/*
 * Reads and writes MeResponse as a JSON object with a boolean "success" and a nested "user"
 * object. Each field goes to its own adapter, both fetched from Moshi once in the constructor.
 * Keys may arrive in any order, since each value is held in a nullable local until endObject and
 * only then checked. Unknown keys are skipped. Writing always emits "success" first and then
 * "user".
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MeResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MeResponse>() {
  /**
   * The position in this list is the value selectName returns: "success" is 0, "user" is 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "user")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  /**
   * Nested parsing and writing of the user object is left entirely to UserDto's own adapter.
   */
  private val userDtoAdapter: JsonAdapter<UserDto> = moshi.adapter(UserDto::class.java, emptySet(),
      "user")

  /**
   * 21 prefix characters, 10 for "MeResponse" and one parenthesis make 32.
   */
  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("MeResponse").append(')') }

  public override fun fromJson(reader: JsonReader): MeResponse {
    var success: Boolean? = null
    var user: UserDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> success = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("success", "success", reader)
        // A "user": null entry throws immediately, which differs from the key being absent; that
        // case is caught after the loop.
        1 -> user = userDtoAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("user", "user", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both checks run only after the whole object has been consumed. If both fields are missing,
    // the "success" error is raised first.
    return MeResponse(
      success = success ?: throw Util.missingProperty("success", "success", reader),
      user = user ?: throw Util.missingProperty("user", "user", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: MeResponse?): Unit {
    // Null is not written as JSON null; callers must wrap the adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("user")
    userDtoAdapter.toJson(writer, value_.user)
    writer.endObject()
  }
}
