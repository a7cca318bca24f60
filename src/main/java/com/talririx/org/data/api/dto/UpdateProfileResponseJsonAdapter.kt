/*
 * Converts UpdateProfileResponse to and from JSON, handing each field to an adapter taken from the
 * Moshi instance. fromJson reads keys in any order and matches them against options. It builds the
 * object only after the whole JSON object is consumed, so a missing required field is reported at
 * that point. toJson writes both fields in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UpdateProfileResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UpdateProfileResponse>() {
  /**
   * Index order here must match the when branches in fromJson: 0 is success, 1 is user.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "user")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val userDtoAdapter: JsonAdapter<UserDto> = moshi.adapter(UserDto::class.java, emptySet(),
      "user")

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("UpdateProfileResponse").append(')')
    }

  public override fun fromJson(reader: JsonReader): UpdateProfileResponse {
    var success: Boolean? = null
    var user: UserDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a non-null field fails here, and a repeated key overwrites the
        // earlier value.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> user = userDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user", "user",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local at null, which is turned into a missing-property
    // error.
    return UpdateProfileResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        user = user ?: throw Util.missingProperty("user", "user", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UpdateProfileResponse?) {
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
