/*
 * Converts between JSON objects and RegisterDeviceRequest with Moshi, using eight named keys that
 * map to constructor arguments in a fixed order. fromJson reads the keys in any order into locals.
 * It throws when a required string is absent or when any field is an explicit null. It records in
 * a bitmask which of the last two fields appeared, and uses the primary constructor only when both
 * did. Otherwise it looks up the Kotlin defaults constructor once, caches it in constructorRef,
 * and lets the mask choose the defaults.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class RegisterDeviceRequestJsonAdapter(moshi: Moshi) : JsonAdapter<RegisterDeviceRequest>() {
    /**
     * Position in this list is the index each when branch in fromJson matches, from 0 for fcmToken
     * to 7 for capabilities, so both must be reordered together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "fcmToken",
        "platform",
        "deviceId",
        "encPublicKey",
        "sigPublicKey",
        "keyFingerprint",
        "cryptoVersion",
        "capabilities",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "fcmToken")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "cryptoVersion")
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "capabilities",
        )

    @Volatile
    private var constructorRef: Constructor<RegisterDeviceRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RegisterDeviceRequest)"

    override fun fromJson(reader: JsonReader): RegisterDeviceRequest? {
        // An Int cannot start as null, so 0 is a placeholder; when cryptoVersion is absent its
        // mask bit stays set and the constructor ignores this value.
        var cryptoVersion = 0
        var fcmToken: String? = null
        var platform: String? = null
        var deviceId: String? = null
        var encPublicKey: String? = null
        var sigPublicKey: String? = null
        var keyFingerprint: String? = null
        var capabilities: List<String>? = null
        // A set bit tells the synthetic constructor to apply that parameter's default value.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for an unknown key, whose name
            // and value are then skipped; a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected here with unexpectedNull, while a key that
                // never appears is caught later by missingProperty.
                0 -> fcmToken = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("fcmToken", "fcmToken", reader)
                1 -> platform = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("platform", "platform", reader)
                2 -> deviceId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("deviceId", "deviceId", reader)
                3 -> encPublicKey = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("encPublicKey", "encPublicKey", reader)
                4 -> sigPublicKey = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("sigPublicKey", "sigPublicKey", reader)
                5 -> keyFingerprint = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("keyFingerprint", "keyFingerprint", reader)
                6 -> {
                    cryptoVersion = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("cryptoVersion", "cryptoVersion", reader)
                    // Bit 0x40 is parameter index 6, so clearing it marks cryptoVersion as
                    // supplied.
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    capabilities = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("capabilities", "capabilities", reader)
                    mask = mask and 0x80.inv()
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Both defaulted fields were present, so the primary constructor can be used.
        if (mask == -193) {
            // Starting from -1, clearing 0x40 and 0x80 gives -1 - 64 - 128 = -193; capabilities is
            // non-null here because its bit is cleared only after a non-null read.
            return RegisterDeviceRequest(
                fcmToken ?: throw Util.missingProperty("fcmToken", "fcmToken", reader),
                platform ?: throw Util.missingProperty("platform", "platform", reader),
                deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
                encPublicKey ?: throw Util.missingProperty("encPublicKey", "encPublicKey", reader),
                sigPublicKey ?: throw Util.missingProperty("sigPublicKey", "sigPublicKey", reader),
                keyFingerprint ?: throw Util.missingProperty("keyFingerprint", "keyFingerprint", reader),
                cryptoVersion,
                capabilities as List<String>,
            )
        }
        // The synthetic constructor takes the eight fields, then an Int mask whose bit positions
        // equal parameter indices, then a marker type.
        val ctor = constructorRef ?: RegisterDeviceRequest::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        // cryptoVersion and capabilities may still be placeholders (0 or null), which the
        // constructor replaces with defaults for set bits; null fills the marker slot.
        return ctor.newInstance(
            fcmToken ?: throw Util.missingProperty("fcmToken", "fcmToken", reader),
            platform ?: throw Util.missingProperty("platform", "platform", reader),
            deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
            encPublicKey ?: throw Util.missingProperty("encPublicKey", "encPublicKey", reader),
            sigPublicKey ?: throw Util.missingProperty("sigPublicKey", "sigPublicKey", reader),
            keyFingerprint ?: throw Util.missingProperty("keyFingerprint", "keyFingerprint", reader),
            cryptoVersion,
            capabilities,
            mask,
            null,
        )
    }

    /**
     * Keys are written in options order and defaulted fields are written too, so the output always
     * carries all eight keys.
     */
    override fun toJson(writer: JsonWriter, value: RegisterDeviceRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fcmToken")
        stringAdapter.toJson(writer, value.fcmToken)
        writer.name("platform")
        stringAdapter.toJson(writer, value.platform)
        writer.name("deviceId")
        stringAdapter.toJson(writer, value.deviceId)
        writer.name("encPublicKey")
        stringAdapter.toJson(writer, value.encPublicKey)
        writer.name("sigPublicKey")
        stringAdapter.toJson(writer, value.sigPublicKey)
        writer.name("keyFingerprint")
        stringAdapter.toJson(writer, value.keyFingerprint)
        writer.name("cryptoVersion")
        intAdapter.toJson(writer, value.cryptoVersion)
        writer.name("capabilities")
        listOfStringAdapter.toJson(writer, value.capabilities)
        writer.endObject()
    }
}
