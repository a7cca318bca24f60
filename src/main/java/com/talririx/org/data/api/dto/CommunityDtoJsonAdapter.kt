/*
 * Converts community JSON objects to CommunityDto and back with Moshi. fromJson reads properties
 * in any order into locals and records in a bit mask which defaulted ones arrived. It then calls
 * the plain constructor when all of them arrived, and otherwise the synthetic defaults
 * constructor, which it looks up reflectively and caches. toJson writes every property in a fixed
 * order and hands member lists to Moshi's List<CommunityMemberDto> adapter.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CommunityDtoJsonAdapter(moshi: Moshi) : JsonAdapter<CommunityDto>() {
  /**
   * selectName returns a name's position in this list, so this order must match the numbered
   * branches in fromJson, with "_id" at 0 feeding id.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("_id", "name", "description",
      "avatar", "banner", "owner", "inviteCode", "members", "isPublic")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "description")

  private val listOfCommunityMemberDtoAdapter: JsonAdapter<List<CommunityMemberDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CommunityMemberDto::class.java),
      emptySet(), "members")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isPublic")

  @Volatile
  private var constructorRef: Constructor<CommunityDto>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("CommunityDto").append(')') }

  override fun fromJson(reader: JsonReader): CommunityDto {
    var id: String? = null
    var name: String? = null
    var description: String? = null
    var avatar: String? = null
    var banner: String? = null
    var owner: String? = null
    var inviteCode: String? = null
    var members: List<CommunityMemberDto>? = null
    // Starts as false, but when "isPublic" is absent its mask bit stays set and the constructor's
    // own default is used instead of this value.
    var isPublic: Boolean? = false
    // All bits are set at first; reading a defaulted property clears the bit at its parameter
    // position, while bits 0 and 1 for id and name stay set because those have no defaults.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here throws at once, whereas a missing "_id" only throws after the object
          // has been closed.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "_id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        2 -> {
          description = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value read is null, so an explicit null replaces the
          // default rather than falling back to it.
          mask = mask and (1 shl 2).inv()
        }
        3 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 3).inv()
        }
        4 -> {
          banner = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 4).inv()
        }
        5 -> {
          owner = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 5).inv()
        }
        6 -> {
          inviteCode = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 6).inv()
        }
        7 -> {
          members = listOfCommunityMemberDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("members", "members", reader)
          mask = mask and (1 shl 7).inv()
        }
        8 -> {
          isPublic = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPublic",
              "isPublic", reader)
          // $mask is final otherwise
          @Suppress("KotlinConstantConditions")
          mask = mask and (1 shl 8).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing bits 2 through 8 gives -1 - (4+8+16+32+64+128+256) = -509, so all seven defaulted
    // properties were read; the cast of members holds because its bit clears only after a non-null
    // assignment.
    if (mask == -509) {
      // All parameters with defaults are set, invoke the constructor directly
      return CommunityDto(
          id = id ?: throw Util.missingProperty("id", "_id", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          description = description,
          avatar = avatar,
          banner = banner,
          owner = owner,
          inviteCode = inviteCode,
          members = members as List<CommunityMemberDto>,
          isPublic = isPublic!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          CommunityDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, java.util.List::class.java, Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The mask follows the nine values, and for each bit still set the constructor discards the
      // passed value, such as a null members, and uses the declared default;
      // {"_id":"a","name":"b"} yields an empty member list and isPublic false.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "_id", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          description,
          avatar,
          banner,
          owner,
          inviteCode,
          members,
          isPublic,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Null input throws instead of writing JSON null; every property is written, including null
   * ones, in the data class order.
   */
  override fun toJson(writer: JsonWriter, value_: CommunityDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("_id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("banner")
    nullableStringAdapter.toJson(writer, value_.banner)
    writer.name("owner")
    nullableStringAdapter.toJson(writer, value_.owner)
    writer.name("inviteCode")
    nullableStringAdapter.toJson(writer, value_.inviteCode)
    writer.name("members")
    listOfCommunityMemberDtoAdapter.toJson(writer, value_.members)
    writer.name("isPublic")
    booleanAdapter.toJson(writer, value_.isPublic)
    writer.endObject()
  }
}
