/*
 * Converts community member JSON objects to CommunityMemberDto and back with Moshi. fromJson
 * collects the four properties into locals and clears one mask bit for each property it sees. It
 * then calls the normal constructor when all four were present, and otherwise the cached synthetic
 * defaults constructor. toJson writes all four properties in a fixed order and hands the user
 * reference and the roles list to adapters obtained from Moshi.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CommunityMemberDtoJsonAdapter(moshi: Moshi) : JsonAdapter<CommunityMemberDto>() {
  /**
   * Index order must match the branches in fromJson: user 0, roles 1, nickname 2, joinedAt 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user", "roles", "nickname",
      "joinedAt")

  private val nullableCommunityUserRefDtoAdapter: JsonAdapter<CommunityUserRefDto?> =
      moshi.adapter(CommunityUserRefDto::class.java, emptySet(), "user")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "roles")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nickname")

  @Volatile
  private var constructorRef: Constructor<CommunityMemberDto>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("CommunityMemberDto").append(')') }

  override fun fromJson(reader: JsonReader): CommunityMemberDto {
    var user: CommunityUserRefDto? = null
    var roles: List<String>? = null
    var nickname: String? = null
    var joinedAt: String? = null
    // Every parameter here has a default, so bit 0 for user is cleared too; an empty object {}
    // leaves the mask at -1 and yields an object built wholly from defaults.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          user = nullableCommunityUserRefDtoAdapter.fromJson(reader)
          mask = mask and (1 shl 0).inv()
        }
        1 -> {
          // An explicit null for roles throws, while an absent "roles" falls back to an empty list
          // through the defaults constructor.
          roles = listOfStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("roles", "roles", reader)
          mask = mask and (1 shl 1).inv()
        }
        2 -> {
          nickname = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 2).inv()
        }
        3 -> {
          joinedAt = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 3).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -16 is -1 with bits 0 to 3 cleared (-1 - 15), so all four properties were read and roles is
    // known to be non-null for the cast.
    if (mask == -16) {
      // All parameters with defaults are set, invoke the constructor directly
      return CommunityMemberDto(
          user = user,
          roles = roles as List<String>,
          nickname = nickname,
          joinedAt = joinedAt
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          CommunityMemberDto::class.java.getDeclaredConstructor(CommunityUserRefDto::class.java,
          java.util.List::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Bits still set tell the constructor which passed values to replace with declared defaults;
      // the arguments follow the data class parameter order.
      return localConstructor.newInstance(
          user,
          roles,
          nickname,
          joinedAt,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Null input throws rather than writing JSON null; all four names are written even when their
   * values are null.
   */
  override fun toJson(writer: JsonWriter, value_: CommunityMemberDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user")
    nullableCommunityUserRefDtoAdapter.toJson(writer, value_.user)
    writer.name("roles")
    listOfStringAdapter.toJson(writer, value_.roles)
    writer.name("nickname")
    nullableStringAdapter.toJson(writer, value_.nickname)
    writer.name("joinedAt")
    nullableStringAdapter.toJson(writer, value_.joinedAt)
    writer.endObject()
  }
}
