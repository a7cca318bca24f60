/*
 * Converts PrivacyDto to and from JSON objects. fromJson reads known names into nullable locals
 * and records which ones were seen in a bitmask. It then builds the object directly, or through
 * the defaults constructor when some fields were missing. toJson writes all eight fields in a
 * fixed order. The order of names in options must match the when branches and the mask bits. One
 * shared String adapter handles every value, and the defaults constructor is looked up once and
 * cached.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PrivacyDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PrivacyDto>() {
    /**
     * The index of each name here is both the selectName result and the mask bit that the name
     * clears. For example, "bio" is index 3 and clears bit 3 with 0xfffffff7.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("onlineStatus", "avatar",
        "birthday", "bio", "username", "calls", "groups", "dm")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "onlineStatus")

    /**
     * Volatile so that a constructor cached by one thread is visible to the others; a race only
     * repeats the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PrivacyDto>? = null

    override fun toString(): String = buildString(32) {
            append("GeneratedJsonAdapter(").append("PrivacyDto").append(')')
        }

    override fun fromJson(reader: JsonReader): PrivacyDto {
        var onlineStatus: String? = null
        var avatar: String? = null
        var birthday: String? = null
        var bio: String? = null
        var username: String? = null
        var calls: String? = null
        var groups: String? = null
        var dm: String? = null
        // All bits start set, meaning every field still needs its default; reading a field clears
        // that field's bit.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null throws here instead of falling back to the default; the same
                    // rule applies to each branch below.
                    onlineStatus = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("onlineStatus", "onlineStatus", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    avatar = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("avatar", "avatar", reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    birthday = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("birthday", "birthday", reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    bio = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bio", "bio", reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username", "username", reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    calls = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("calls", "calls", reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    groups = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groups", "groups", reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    dm = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dm", "dm", reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This equals 0xffffff00 only when all eight low bits were cleared, that is, when every
        // field was read. Every local is then non-null, so the casts hold and the plain
        // constructor can be used.
        if (mask == 0xffffff00.toInt()) {
            return PrivacyDto(
                onlineStatus = onlineStatus as String,
                avatar = avatar as String,
                birthday = birthday as String,
                bio = bio as String,
                username = username as String,
                calls = calls as String,
                groups = groups as String,
                dm = dm as String,
            )
        } else {
            // Otherwise the adapter uses the Kotlin defaults constructor, which takes the eight
            // values, the mask and a marker; each set bit makes it use "everyone" for that
            // parameter. For example, JSON holding only "dm" leaves the mask at 0xffffff7f, so the
            // other seven fields get the default.
            val localConstructor: Constructor<PrivacyDto> = this.constructorRef ?:
                PrivacyDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker parameter. Unread fields are passed as null but
            // are replaced, because their bits are still set.
            return localConstructor.newInstance(
                onlineStatus,
                avatar,
                birthday,
                bio,
                username,
                calls,
                groups,
                dm,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PrivacyDto?) {
        if (value == null) {
            // A null value throws; callers that need nulls must wrap this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All eight fields are always written, so reading the output back never depends on
        // defaults.
        writer.beginObject()
        writer.name("onlineStatus")
        stringAdapter.toJson(writer, value.onlineStatus)
        writer.name("avatar")
        stringAdapter.toJson(writer, value.avatar)
        writer.name("birthday")
        stringAdapter.toJson(writer, value.birthday)
        writer.name("bio")
        stringAdapter.toJson(writer, value.bio)
        writer.name("username")
        stringAdapter.toJson(writer, value.username)
        writer.name("calls")
        stringAdapter.toJson(writer, value.calls)
        writer.name("groups")
        stringAdapter.toJson(writer, value.groups)
        writer.name("dm")
        stringAdapter.toJson(writer, value.dm)
        writer.endObject()
    }
}
