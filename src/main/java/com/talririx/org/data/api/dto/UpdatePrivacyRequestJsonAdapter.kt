/*
 * Converts UpdatePrivacyRequest to and from JSON through one shared nullable-string adapter.
 * Reading matches each name against a fixed option list and records the fields it sees in a
 * bitmask. It then calls the primary constructor if all eight fields appeared, or else a cached
 * defaulting constructor found by reflection. Writing emits the eight names in declaration order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class UpdatePrivacyRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UpdatePrivacyRequest>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson must keep this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("onlineStatus", "avatar",
            "birthday", "bio", "username", "calls", "groups", "dm")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "onlineStatus")

    @Volatile
    private var constructorRef: Constructor<UpdatePrivacyRequest>? = null

    /**
     * The capacity 42 is the exact result length: 21 for the prefix, 20 for the class name, 1 for
     * the parenthesis.
     */
    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("UpdatePrivacyRequest").append(')') }

    override fun fromJson(reader: JsonReader): UpdatePrivacyRequest {
        var onlineStatus: String? = null
        var avatar: String? = null
        var birthday: String? = null
        var bio: String? = null
        var username: String? = null
        var calls: String? = null
        var groups: String? = null
        var dm: String? = null
        // Starts with every bit set; each field read clears its own bit, so a bit still set
        // afterwards marks a parameter absent from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    onlineStatus = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the JSON value is null, so an explicit null
                    // counts as present, not missing.
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    birthday = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    bio = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    username = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    calls = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    groups = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    dm = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff00 means bits 0 to 7 were all cleared, that is, all eight names appeared, so no
        // defaults are needed.
        return if (mask0 == 0xffffff00.toInt()) {
            UpdatePrivacyRequest(
                onlineStatus = onlineStatus,
                avatar = avatar,
                birthday = birthday,
                bio = bio,
                username = username,
                calls = calls,
                groups = groups,
                dm = dm,
            )
        } else {
            // With only bio and dm present, mask0 is 0xffffff77; its set bits make this
            // constructor apply the declared defaults to the other six parameters.
            val localConstructor: Constructor<UpdatePrivacyRequest> = this.constructorRef ?:
                    UpdatePrivacyRequest::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                onlineStatus,
                avatar,
                birthday,
                bio,
                username,
                calls,
                groups,
                dm,
                mask0,
                null,
            )
        }
    }

    /**
     * Null is rejected rather than written; all eight names are always written, and whether
     * null-valued pairs reach the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: UpdatePrivacyRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("onlineStatus")
        nullableStringAdapter.toJson(writer, value.onlineStatus)
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value.avatar)
        writer.name("birthday")
        nullableStringAdapter.toJson(writer, value.birthday)
        writer.name("bio")
        nullableStringAdapter.toJson(writer, value.bio)
        writer.name("username")
        nullableStringAdapter.toJson(writer, value.username)
        writer.name("calls")
        nullableStringAdapter.toJson(writer, value.calls)
        writer.name("groups")
        nullableStringAdapter.toJson(writer, value.groups)
        writer.name("dm")
        nullableStringAdapter.toJson(writer, value.dm)
        writer.endObject()
    }
}
