/*
 * Converts GroupKeyRotationRequest to and from a JSON object with the keys expectedVersion and
 * newEncryptedGroupKeys. Both keys are read and written through nullable delegate adapters taken
 * from the supplied Moshi. While reading, fromJson records which keys appeared in a bit mask. When
 * both keys appear it calls the primary constructor. Otherwise it calls Kotlin's synthetic
 * defaults constructor by reflection and caches that constructor in constructorRef. toJson writes
 * both keys in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST", "DEPRECATION", "ArrayInDataClass", "RedundantVisibilityModifier")
public class GroupKeyRotationRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GroupKeyRotationRequest>() {
  /**
   * The position of each name sets the index selectName returns: 0 for expectedVersion and 1 for
   * newEncryptedGroupKeys, which the when branches in fromJson rely on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("expectedVersion",
      "newEncryptedGroupKeys")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "expectedVersion")

  private val nullableListOfEncryptedGroupKeyDtoAdapter:
      JsonAdapter<List<EncryptedGroupKeyDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EncryptedGroupKeyDto::class.java),
      emptySet(), "newEncryptedGroupKeys")

  @Volatile
  private var constructorRef: Constructor<GroupKeyRotationRequest>? = null

  override fun toString(): String = "GeneratedJsonAdapter(GroupKeyRotationRequest)"

  override fun fromJson(reader: JsonReader): GroupKeyRotationRequest {
    var expectedVersion: Int? = null
    var newEncryptedGroupKeys: List<EncryptedGroupKeyDto>? = null
    // All 32 bits start set, and each key read clears the bit for its constructor position, so a
    // key with an explicit JSON null still counts as present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          expectedVersion = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          newEncryptedGroupKeys = nullableListOfEncryptedGroupKeyDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means bits 0 and 1 are both cleared. For example, if only expectedVersion appears
    // the mask is 0xfffffffe, so the reflective path runs and newEncryptedGroupKeys takes its
    // declared default.
    return if (mask0 == 0xfffffffc.toInt()) {
      GroupKeyRotationRequest(
        expectedVersion = expectedVersion,
        newEncryptedGroupKeys = newEncryptedGroupKeys
      )
    } else {
      // Passing mask0 with a null marker selects the synthetic defaults constructor. Concurrent
      // first calls may each look it up, and any one they store is equivalent.
      val localConstructor: Constructor<GroupKeyRotationRequest> = this.constructorRef ?:
          GroupKeyRotationRequest::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          expectedVersion,
          newEncryptedGroupKeys,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GroupKeyRotationRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("expectedVersion")
    nullableIntAdapter.toJson(writer, value_.expectedVersion)
    writer.name("newEncryptedGroupKeys")
    nullableListOfEncryptedGroupKeyDtoAdapter.toJson(writer, value_.newEncryptedGroupKeys)
    writer.endObject()
  }
}
