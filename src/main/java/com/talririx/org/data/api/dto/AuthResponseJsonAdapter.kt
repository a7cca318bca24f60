/*
 * Reads and writes AuthResponse as a JSON object with Moshi, handing each field to a child adapter
 * that is obtained once from the Moshi instance. fromJson collects fields into nullable locals and
 * tracks, in a bit mask, whether the defaulted isNewUser field appeared. It then builds the object
 * either directly or, when that field was absent, through the synthetic default-arguments
 * constructor, which it finds by reflection and caches. toJson writes all four fields in a fixed
 * order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AuthResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AuthResponse>() {

  /**
   * selectName returns indexes 0 to 3 for these names in this order, so the when branches in
   * fromJson must stay aligned with it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "isNewUser", "tokens",
      "user")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

  private val tokensDtoAdapter: JsonAdapter<TokensDto> =
      moshi.adapter(TokensDto::class.java, emptySet(), "tokens")

  private val userDtoAdapter: JsonAdapter<UserDto> = moshi.adapter(UserDto::class.java, emptySet(),
      "user")

  /**
   * This is the cached reflective constructor. It is Volatile so that a lookup done on one thread
   * is seen by others; if two threads race, the lookup is only repeated.
   */
  @Volatile
  private var constructorRef: Constructor<AuthResponse>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("AuthResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): AuthResponse {
    var success: Boolean? = null
    var isNewUser: Boolean? = false
    var tokens: TokensDto? = null
    var user: UserDto? = null
    // All bits set means every defaulted parameter still needs its default; bit 1 (value 2) stands
    // for isNewUser.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> {
          isNewUser = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isNewUser",
            "isNewUser", reader)
          // Clears bit 1: -1 and -3 gives -3, which marks isNewUser as supplied.
          mask0 = mask0 and -3
        }
        2 -> tokens = tokensDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tokens",
            "tokens", reader)
        3 -> user = userDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user", "user",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Exactly -3 means isNewUser was read, so the primary constructor can be called with no
    // defaults to apply.
    if (mask0 == -3) {
      @Suppress("UNCHECKED_CAST")
      return AuthResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        isNewUser = isNewUser as Boolean,
        tokens = tokens ?: throw Util.missingProperty("tokens", "tokens", reader),
        user = user ?: throw Util.missingProperty("user", "user", reader)
      )
    } else {
      // Defaults are applied through the synthetic constructor taking the presence mask.
      val localConstructor: Constructor<AuthResponse> = this.constructorRef
          ?: AuthResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
              Boolean::class.javaPrimitiveType, TokensDto::class.java, UserDto::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
              }
      // Passing the mask makes the constructor substitute the declared default for isNewUser when
      // its bit is still set; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
        success ?: throw Util.missingProperty("success", "success", reader),
        isNewUser,
        tokens ?: throw Util.missingProperty("tokens", "tokens", reader),
        user ?: throw Util.missingProperty("user", "user", reader),
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AuthResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("isNewUser")
    booleanAdapter.toJson(writer, value_.isNewUser)
    writer.name("tokens")
    tokensDtoAdapter.toJson(writer, value_.tokens)
    writer.name("user")
    userDtoAdapter.toJson(writer, value_.user)
    writer.endObject()
  }
}
