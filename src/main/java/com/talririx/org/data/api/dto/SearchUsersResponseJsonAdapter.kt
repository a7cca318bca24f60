/*
 * Reads and writes SearchUsersResponse JSON. Moshi resolves the adapter for the
 * List<SearchUserDto> type, which handles each user element. fromJson records in mask0 whether the
 * users key was present. If it was, the ordinary constructor runs; if not, a cached reflective
 * constructor lets the empty-list default apply. Unknown keys are skipped with their values.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SearchUsersResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SearchUsersResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "users")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  /**
   * The adapter is requested for a parameterized List type, so each element is read with whatever
   * adapter Moshi resolves for SearchUserDto.
   */
  private val listOfSearchUserDtoAdapter: JsonAdapter<List<SearchUserDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SearchUserDto::class.java),
      emptySet(), "users")

  @Volatile
  private var constructorRef: Constructor<SearchUsersResponse>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("SearchUsersResponse").append(')') }

  override fun fromJson(reader: JsonReader): SearchUsersResponse {
    var success: Boolean? = null
    var users: List<SearchUserDto>? = null
    // Only bit 1, for the users parameter, is ever cleared. success has no default, so it needs no
    // bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> {
          // An explicit null list is rejected here because users is non-nullable, even though the
          // key itself may be omitted.
          users = listOfSearchUserDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("users",
              "users", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // mask0 equal to 0xfffffffd means the users key was read and assigned, so users!! cannot fail.
    // When the key is absent, mask0 stays at -1.
    if (mask0 == 0xfffffffd.toInt()) {
      return SearchUsersResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        users = users!!,
      )
    }
    val localConstructor: Constructor<SearchUsersResponse> = this.constructorRef ?:
        SearchUsersResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        List::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // When the key is absent, users is passed as null, and the constructor replaces it with
    // emptyList() because its bit is still set.
    return localConstructor.newInstance(
      success ?: throw Util.missingProperty("success", "success", reader),
      users,
      mask0,
      null,
    )
  }

  override fun toJson(writer: JsonWriter, value_: SearchUsersResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("users")
    listOfSearchUserDtoAdapter.toJson(writer, value_.users)
    writer.endObject()
  }
}
