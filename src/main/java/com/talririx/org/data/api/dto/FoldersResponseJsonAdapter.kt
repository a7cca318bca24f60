/*
 * Reads and writes a FoldersResponse whose folders list is decoded by a parameterized
 * List<FolderDto> adapter. Because folders has a default, fromJson records in a bit mask whether
 * the key was seen. If it was, fromJson calls the constructor directly; otherwise it calls the
 * defaults constructor through reflection so the default applies. That constructor is looked up
 * once and then cached in constructorRef.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class FoldersResponseJsonAdapter(moshi: Moshi) : JsonAdapter<FoldersResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "folders")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "success")

    private val listOfFolderDtoAdapter: JsonAdapter<List<FolderDto>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, FolderDto::class.java),
            emptySet(), "folders")

    /**
     * Volatile, so a constructor stored by one thread is seen by the others. Concurrent first
     * calls may each look it up before one of them stores it.
     */
    @Volatile
    private var constructorRef: Constructor<FoldersResponse>? = null

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("FoldersResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): FoldersResponse {
        var success: Boolean? = null
        var folders: List<FolderDto>? = null
        // All bits start set, and bit 1 is cleared when folders is read. Success has no default,
        // so no bit is ever cleared for it.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                            "success", reader)}
                1 -> {
                    folders = listOfFolderDtoAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("folders", "folders", reader)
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
        // Example: with folders read, -1 and 0xfffffffd gives 0xfffffffd and this branch runs.
        // Without folders, mask0 stays -1.
        if (mask0 == 0xfffffffd.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return FoldersResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                folders = folders as List<FolderDto>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<FoldersResponse> = this.constructorRef ?:
                    FoldersResponse::class.java.getDeclaredConstructor(Boolean::class.java,
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Bit 1 is still set, so the defaults constructor puts emptyList() in place of the
            // null folders. The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                success ?: throw Util.missingProperty("success", "success", reader),
                folders,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FoldersResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("folders")
        listOfFolderDtoAdapter.toJson(writer, value_.folders)
        writer.endObject()
    }
}
