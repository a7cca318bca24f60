/*
 * Converts DeviceKeyDto to and from a JSON object with eight keys, using one Moshi adapter per
 * value type. Reading walks the object once and stores each known key's value in a local. For each
 * of the five fields that have defaults, it also clears a bit in mask0, and it skips unknown keys.
 * After the object ends, the mask chooses the path: a direct constructor call when all five were
 * present, or otherwise the Kotlin synthetic defaults constructor, found by reflection and cached
 * in constructorRef. Writing emits all eight keys in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class DeviceKeyDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeviceKeyDto>() {
  /**
   * The order of these names fixes the indexes that selectName returns, so it must stay in step
   * with the numbered branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("deviceId", "encPublicKey",
      "sigPublicKey", "keyFingerprint", "platform", "name", "cryptoVersion", "capabilities")

  /**
   * All three required string fields share this adapter, as well as the nullable one below; null
   * is rejected at each call site by the elvis throw, not by the adapter.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "keyFingerprint")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "cryptoVersion")

  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "capabilities")

  /**
   * Caches the reflective constructor after the first read that lacks a defaulted key; it is
   * volatile so a reference stored by one thread is visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<DeviceKeyDto>? = null

  /**
   * Capacity 34 is the exact length: 21 characters of prefix, 12 of class name and 1 closing
   * parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("DeviceKeyDto").append(')')
  }

  override fun fromJson(reader: JsonReader): DeviceKeyDto {
    var deviceId: String? = null
    var encPublicKey: String? = null
    var sigPublicKey: String? = null
    var keyFingerprint: String? = null
    var platform: String? = null
    var name: String? = null
    // If the key is absent, bit 6 of mask0 stays set, and the synthetic constructor takes its own
    // default instead of this 0; starting non-null lets it fill the primitive int parameter.
    var cryptoVersion: Int? = 0
    var capabilities: List<String>? = null
    // Starts with every bit set. Bits 3 to 7 map in order to keyFingerprint through capabilities,
    // and a cleared bit means the key appeared in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A required field: a JSON null throws here, while a missing key is reported only after
        // the object ends. A repeated key overwrites the earlier value.
        0 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
            "deviceId", reader)
        1 -> encPublicKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("encPublicKey",
            "encPublicKey", reader)
        2 -> sigPublicKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sigPublicKey",
            "sigPublicKey", reader)
        3 -> {
          // An explicit JSON null is kept and still clears the bit, so the constructor receives
          // null rather than the field's default.
          keyFingerprint = nullableStringAdapter.fromJson(reader)
          // Clear this parameter's bit: it was present in the JSON
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          platform = nullableStringAdapter.fromJson(reader)
          // Clear this parameter's bit: it was present in the JSON
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          name = nullableStringAdapter.fromJson(reader)
          // Clear this parameter's bit: it was present in the JSON
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          cryptoVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cryptoVersion",
              "cryptoVersion", reader)
          // Clear this parameter's bit: it was present in the JSON
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          capabilities = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("capabilities", "capabilities", reader)
          // Clear this parameter's bit: it was present in the JSON
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        else -> {}
      }
    }
    reader.endObject()
    // 0xffffff07 has exactly bits 3 to 7 cleared, so this branch runs only when all five defaulted
    // keys were read. Example: with only cryptoVersion missing, mask0 is 0xffffff47, bit 6 stays
    // set, and the reflective path applies that default. Here cryptoVersion!! and the cast hold,
    // because a cleared bit means a non-null value was stored.
    if (mask0 == 0xffffff07.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DeviceKeyDto(
          deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
          encPublicKey = encPublicKey ?: throw Util.missingProperty("encPublicKey", "encPublicKey", reader),
          sigPublicKey = sigPublicKey ?: throw Util.missingProperty("sigPublicKey", "sigPublicKey", reader),
          keyFingerprint = keyFingerprint,
          platform = platform,
          name = name,
          cryptoVersion = cryptoVersion!!,
          capabilities = capabilities as List<String>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DeviceKeyDto> = this.constructorRef ?:
          DeviceKeyDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The required checks run while the arguments are built. mask0 tells the constructor which
      // parameters to default, and the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
          encPublicKey ?: throw Util.missingProperty("encPublicKey", "encPublicKey", reader),
          sigPublicKey ?: throw Util.missingProperty("sigPublicKey", "sigPublicKey", reader),
          keyFingerprint,
          platform,
          name,
          cryptoVersion,
          capabilities,
          mask0,
          null
      )
    }
  }

  /**
   * Writes every key, passing null nullable fields to the nullable adapter. A null DeviceKeyDto
   * itself throws, so callers that need null support must wrap the adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: DeviceKeyDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("deviceId")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("encPublicKey")
    stringAdapter.toJson(writer, value_.encPublicKey)
    writer.name("sigPublicKey")
    stringAdapter.toJson(writer, value_.sigPublicKey)
    writer.name("keyFingerprint")
    nullableStringAdapter.toJson(writer, value_.keyFingerprint)
    writer.name("platform")
    nullableStringAdapter.toJson(writer, value_.platform)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("cryptoVersion")
    intAdapter.toJson(writer, value_.cryptoVersion)
    writer.name("capabilities")
    listOfStringAdapter.toJson(writer, value_.capabilities)
    writer.endObject()
  }
}
