/*
 * Reads and writes EncryptedGroupKeyDto as a JSON object with five named fields. fromJson matches
 * each name against options and decodes the values through two shared delegate adapters. It also
 * keeps a bit mask recording whether version, the one field with a default, was seen. Once the
 * object closes, it builds the DTO either with the plain constructor or with the Kotlin defaults
 * constructor, which is looked up once and cached in constructorRef.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet
import java.lang.reflect.Constructor

/** JSON adapter for EncryptedGroupKeyDto. */
@Suppress("DEPRECATION")
class EncryptedGroupKeyDtoJsonAdapter(moshi: Moshi) : JsonAdapter<EncryptedGroupKeyDto>() {

  /**
   * selectName returns a name's index in this list, so this order sets the case numbers used in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "deviceId",
      "version",
      "wrappedByUserId",
      "wrappedByDeviceId",
      "encryptedKey"
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  /**
   * The boxed Int type lets a JSON null decode to null instead of failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "version")

  /**
   * This is filled on the first use of the reflective path. It is volatile so other threads see
   * the stored constructor; concurrent first calls at worst repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<EncryptedGroupKeyDto>? = null

  override fun fromJson(reader: JsonReader): EncryptedGroupKeyDto {
    var deviceId: String? = null
    var version: Int? = null
    var wrappedByUserId: String? = null
    var wrappedByDeviceId: String? = null
    var encryptedKey: String? = null
    // Every bit starts set. Bit 1 (value 2) stands for version, the second parameter and the only
    // one with a default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for a required field fails here, while an absent field fails
          // later with missingProperty. A repeated name overwrites the earlier value.
          deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
              "deviceId", reader)
        }
        1 -> {
          version = nullableIntAdapter.fromJson(reader)
          // This clears bit 1 even when the decoded value is null, so an explicit null counts as
          // given: -1 and 0xfffffffd gives 0xfffffffd.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          wrappedByUserId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "wrappedByUserId", "wrappedByUserId", reader)
        }
        3 -> {
          wrappedByDeviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "wrappedByDeviceId", "wrappedByDeviceId", reader)
        }
        4 -> {
          encryptedKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("encryptedKey",
              "encryptedKey", reader)
        }
      }
    }
    reader.endObject()
    // Example: with version present, mask0 is 0xfffffffd and the plain constructor is used.
    // Without it, mask0 stays -1 and the defaults constructor applies version's default.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return EncryptedGroupKeyDto(
          deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
          version = version,
          wrappedByUserId = wrappedByUserId ?: throw Util.missingProperty("wrappedByUserId",
              "wrappedByUserId", reader),
          wrappedByDeviceId = wrappedByDeviceId ?: throw Util.missingProperty("wrappedByDeviceId",
              "wrappedByDeviceId", reader),
          encryptedKey = encryptedKey ?: throw Util.missingProperty("encryptedKey", "encryptedKey",
              reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<EncryptedGroupKeyDto> = this.constructorRef ?:
          EncryptedGroupKeyDto::class.java.getDeclaredConstructor(String::class.java,
              Integer::class.java, String::class.java, String::class.java, String::class.java,
              Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask goes in the Int parameter after the five fields. Its set bit 1 makes the
      // constructor use the default instead of the null passed for version.
      return localConstructor.newInstance(
          deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
          version,
          wrappedByUserId ?: throw Util.missingProperty("wrappedByUserId", "wrappedByUserId",
              reader),
          wrappedByDeviceId ?: throw Util.missingProperty("wrappedByDeviceId", "wrappedByDeviceId",
              reader),
          encryptedKey ?: throw Util.missingProperty("encryptedKey", "encryptedKey", reader),
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * A null value is refused rather than written as JSON null. Fields are written in declaration
   * order, with version passed through the nullable adapter.
   */
  override fun toJson(writer: JsonWriter, value_: EncryptedGroupKeyDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("deviceId")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("version")
    nullableIntAdapter.toJson(writer, value_.version)
    writer.name("wrappedByUserId")
    stringAdapter.toJson(writer, value_.wrappedByUserId)
    writer.name("wrappedByDeviceId")
    stringAdapter.toJson(writer, value_.wrappedByDeviceId)
    writer.name("encryptedKey")
    stringAdapter.toJson(writer, value_.encryptedKey)
    writer.endObject()
  }

  /**
   * Capacity 42 is the exact result length: 21 for the prefix, 20 for the class name and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("EncryptedGroupKeyDto").append(')') }
}
