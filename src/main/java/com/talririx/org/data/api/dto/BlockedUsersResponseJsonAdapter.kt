/*
 * Converts BlockedUsersResponse to and from JSON with the keys success and blockedUsers, and hands
 * each list element to the BlockedUserDto adapter that Moshi supplies. Neither field has a
 * default, so fromJson builds the object directly, with no mask or reflection. A null value throws
 * while reading, and an absent key throws after the object closes. Unknown keys are skipped.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BlockedUsersResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BlockedUsersResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "blockedUsers")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  /**
   * The parameterized type List<BlockedUserDto> makes Moshi supply a list adapter that applies the
   * element adapter to each entry.
   */
  private val listOfBlockedUserDtoAdapter: JsonAdapter<List<BlockedUserDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, BlockedUserDto::class.java),
      emptySet(), "blockedUsers")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("BlockedUsersResponse").append(')') }

  override fun fromJson(reader: JsonReader): BlockedUsersResponse {
    var success: Boolean? = null
    var blockedUsers: List<BlockedUserDto>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // success
          success = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("success", "success", reader)
        }
        1 -> {
          // blockedUsers
          blockedUsers = listOfBlockedUserDtoAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("blockedUsers", "blockedUsers", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The checks for missing keys run only after endObject, so a key may appear anywhere in the
    // object, and a repeated key keeps its last value.
    reader.endObject()
    return BlockedUsersResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        blockedUsers = blockedUsers ?: throw Util.missingProperty("blockedUsers",
            "blockedUsers", reader)
    )
  }

  /**
   * Writes both keys every time; a null value_ is rejected, so callers that need null support wrap
   * the adapter with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: BlockedUsersResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("blockedUsers")
    listOfBlockedUserDtoAdapter.toJson(writer, value_.blockedUsers)
    writer.endObject()
  }
}
