/*
 * Reads and writes AddParticipantRequest as JSON with Moshi. fromJson requires userIds and treats
 * expectedVersion and newEncryptedGroupKeys as defaulted parameters. It records their presence in
 * mask0 and, unless both arrived, builds the object through the cached synthetic default-argument
 * constructor.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AddParticipantRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AddParticipantRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("userIds", "expectedVersion",
      "newEncryptedGroupKeys")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "userIds")

  /**
   * Boxed Integer type, so a JSON null or absent value stays null instead of 0.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "expectedVersion")

  private val nullableListOfEncryptedGroupKeyDtoAdapter:
      JsonAdapter<List<EncryptedGroupKeyDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EncryptedGroupKeyDto::class.java),
      emptySet(), "newEncryptedGroupKeys")

  @Volatile
  private var constructorRef: Constructor<AddParticipantRequest>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("AddParticipantRequest").append(')') }

  override fun fromJson(reader: JsonReader): AddParticipantRequest {
    var userIds: List<String>? = null
    var expectedVersion: Int? = null
    var newEncryptedGroupKeys: List<EncryptedGroupKeyDto>? = null
    // Bit 1 (0x2) maps to expectedVersion and bit 2 (0x4) to newEncryptedGroupKeys, matching their
    // constructor positions; a set bit means "use the default".
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          userIds = listOfStringAdapter.fromJson(reader)
          if (userIds == null) {
            throw Util.unexpectedNull("userIds", "userIds", reader)
          }
        }
        1 -> {
          expectedVersion = nullableIntAdapter.fromJson(reader)
          // Clears bit 1, so a present expectedVersion, even null, overrides the default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          newEncryptedGroupKeys = nullableListOfEncryptedGroupKeyDtoAdapter.fromJson(reader)
          // Clears bit 2 for newEncryptedGroupKeys.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    @Suppress("UNCHECKED_CAST")
    return if (mask0 == 0xfffffff9.toInt()) {
      AddParticipantRequest(
          userIds = userIds ?: throw Util.missingProperty("userIds", "userIds", reader),
          expectedVersion = expectedVersion,
          newEncryptedGroupKeys = newEncryptedGroupKeys
      )
    } else {
      // The parameter types must match the synthetic constructor exactly: List, Integer, List,
      // then the int mask and the marker class.
      val localConstructorRef = constructorRef ?:
          AddParticipantRequest::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          constructorRef = it }
      // userIds is still checked here, since the mask tracks only defaulted parameters.
      localConstructorRef.newInstance(userIds ?: throw Util.missingProperty("userIds", "userIds",
          reader), expectedVersion, newEncryptedGroupKeys, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: AddParticipantRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userIds")
    listOfStringAdapter.toJson(writer, value_.userIds)
    writer.name("expectedVersion")
    nullableIntAdapter.toJson(writer, value_.expectedVersion)
    writer.name("newEncryptedGroupKeys")
    nullableListOfEncryptedGroupKeyDtoAdapter.toJson(writer, value_.newEncryptedGroupKeys)
    writer.endObject()
  }
}
