/*
 * Converts a JSON object with four nullable strings and a device list to and from PublicKeysData.
 * fromJson matches each key by its index in options and decodes it with the shared string or list
 * adapter. Each key it reads clears one bit of a mask. If all five keys arrive, the plain
 * constructor is called; otherwise the mask is passed to a constructor found by reflection, so
 * absent parameters take their defaults.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PublicKeysDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PublicKeysData>() {
    /**
     * Index order here must match the when branches in fromJson: encPublicKey is 0, devices is 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("encPublicKey",
        "sigPublicKey", "keyFingerprint", "keyUpdatedAt", "devices")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "encPublicKey")

    private val listOfDeviceKeyDtoAdapter: JsonAdapter<List<DeviceKeyDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, DeviceKeyDto::class.java),
        emptySet(), "devices")

    /**
     * The defaults constructor is looked up on first need and then reused; volatile makes one
     * thread's write visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<PublicKeysData>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("PublicKeysData").append(')')
    }

    override fun fromJson(reader: JsonReader): PublicKeysData {
        var encPublicKey: String? = null
        var sigPublicKey: String? = null
        var keyFingerprint: String? = null
        var keyUpdatedAt: String? = null
        var devices: List<DeviceKeyDto>? = null
        // Starts with all 32 bits set, and keys 0–4 each clear their own bit, so a complete object
        // ends at 0xffffffe0.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null still clears the bit, so the field becomes null rather
                    // than its default.
                    encPublicKey = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    sigPublicKey = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    keyFingerprint = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    keyUpdatedAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    devices = listOfDeviceKeyDtoAdapter.fromJson(reader)
                    // Unlike the strings, devices rejects an explicit null with an error naming
                    // the field.
                    if (devices == null) {
                        throw Util.unexpectedNull("devices", "devices", reader)
                    }
                    mask = mask and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // Example: a body with only encPublicKey and devices leaves mask 0xffffffee, so bits 1–3
        // stay set and the else branch runs.
        return if (mask == 0xffffffe0.toInt()) {
            PublicKeysData(
                encPublicKey = encPublicKey,
                sigPublicKey = sigPublicKey,
                keyFingerprint = keyFingerprint,
                keyUpdatedAt = keyUpdatedAt,
                devices = devices!!,
            )
        } else {
            // This constructor takes the five fields, the mask and a marker type; each set mask
            // bit makes it use that parameter's default.
            val localConstructor: Constructor<PublicKeysData> = this.constructorRef ?:
                PublicKeysData::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            localConstructor.newInstance(
                encPublicKey,
                sigPublicKey,
                keyFingerprint,
                keyUpdatedAt,
                devices,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PublicKeysData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("encPublicKey")
        nullableStringAdapter.toJson(writer, value_.encPublicKey)
        writer.name("sigPublicKey")
        nullableStringAdapter.toJson(writer, value_.sigPublicKey)
        writer.name("keyFingerprint")
        nullableStringAdapter.toJson(writer, value_.keyFingerprint)
        writer.name("keyUpdatedAt")
        nullableStringAdapter.toJson(writer, value_.keyUpdatedAt)
        writer.name("devices")
        listOfDeviceKeyDtoAdapter.toJson(writer, value_.devices)
        writer.endObject()
    }
}
