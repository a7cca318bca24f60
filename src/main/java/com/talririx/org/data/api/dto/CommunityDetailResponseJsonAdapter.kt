/*
 * Converts CommunityDetailResponse to and from JSON with Moshi, using one delegate adapter per
 * field type. fromJson accepts fields in any order and skips unknown names. It requires success
 * and community, and records in mask0 whether channels and myPermissions arrived. A fully supplied
 * object goes through the normal constructor; otherwise a reflectively found, cached
 * default-argument constructor fills the missing collections. toJson always writes all four
 * fields.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CommunityDetailResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CommunityDetailResponse>() {
  /**
   * Indexes 0 to 3 map to the when branches in fromJson; names not in this list return -1.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("success", "community", "channels", "myPermissions")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val communityDtoAdapter: JsonAdapter<CommunityDto> =
      moshi.adapter(CommunityDto::class.java, emptySet(), "community")

  private val listOfChannelDtoAdapter: JsonAdapter<List<ChannelDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ChannelDto::class.java),
      emptySet(), "channels")

  /**
   * Map values use the boxed Boolean type because generic type arguments cannot be primitive.
   */
  private val mapOfStringBooleanAdapter: JsonAdapter<Map<String, Boolean>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Boolean::class.javaObjectType), emptySet(), "myPermissions")

  @Volatile
  private var constructorRef: Constructor<CommunityDetailResponse>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("CommunityDetailResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): CommunityDetailResponse? {
    reader.beginObject()
    var success: Boolean? = null
    var community: CommunityDto? = null
    var channels: List<ChannelDto>? = null
    var myPermissions: Map<String, Boolean>? = null
    // Every bit is set at the start: bit 2 (value 4) is channels, bit 3 (value 8) is
    // myPermissions, and a set bit asks for that parameter's default.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("success", "success", reader)
        1 -> community = communityDtoAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("community", "community", reader)
        2 -> {
          channels = listOfChannelDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channels",
              "channels", reader)
          // Clears bit 2, marking channels as supplied.
          mask0 = mask0 and -5
        }
        3 -> {
          myPermissions = mapOfStringBooleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("myPermissions", "myPermissions", reader)
          // Clears bit 3; if channels was also read, -1 and -5 and -9 gives -13.
          mask0 = mask0 and -9
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A value of -13 means both defaulted collections were read, so the plain constructor runs; a
    // missing success or community still throws missingProperty.
    if (mask0 == -13) {
      return CommunityDetailResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        community = community ?: throw Util.missingProperty("community", "community", reader),
        channels = channels!!,
        myPermissions = myPermissions!!
      )
    } else {
      // Found by reflection on first use and cached in constructorRef, so later partial objects
      // skip the lookup.
      val localConstructor: Constructor<CommunityDetailResponse> =
          this@CommunityDetailResponseJsonAdapter.constructorRef ?:
          CommunityDetailResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          CommunityDto::class.java, List::class.java, Map::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this@CommunityDetailResponseJsonAdapter.constructorRef = it
          }
      // Example: channels present but myPermissions absent leaves mask0 at -5, so bit 3 stays set
      // and myPermissions becomes emptyMap() while channels is used as read.
      return localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          community ?: throw Util.missingProperty("community", "community", reader),
          channels,
          myPermissions,

          mask0,

          null
      )
    }
  }

  /**
   * Null is rejected instead of being written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: CommunityDetailResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("community")
    communityDtoAdapter.toJson(writer, value_.community)
    writer.name("channels")
    listOfChannelDtoAdapter.toJson(writer, value_.channels)
    writer.name("myPermissions")
    mapOfStringBooleanAdapter.toJson(writer, value_.myPermissions)
    writer.endObject()
  }
}
