/*
 * Reads and writes a FolderResponse as a JSON object with the keys "success" and "folder", handing
 * each value to an adapter taken from the given Moshi instance. fromJson gathers both fields into
 * locals, skips any other key, and builds the result only after the closing brace. Both keys must
 * be present and non-null; otherwise an exception built by Util is thrown.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FolderResponseJsonAdapter(moshi: Moshi) : JsonAdapter<FolderResponse>() {
    /**
     * The position of each name here is what selectName returns below: 0 for success, 1 for
     * folder, and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "folder")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "success")

    private val folderDtoAdapter: JsonAdapter<FolderDto> =
            moshi.adapter(FolderDto::class.java, emptySet(), "folder")

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("FolderResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): FolderResponse {
        var success: Boolean? = null
        var folder: FolderDto? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is read again, and its later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                            "success", reader)}
                1 -> {
                    folder = folderDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("folder",
                            "folder", reader)}
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty object reaches this point with both locals null, so it fails on success first.
        return FolderResponse(
            success = success ?: throw Util.missingProperty("success", "success", reader),
            folder = folder ?: throw Util.missingProperty("folder", "folder", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FolderResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("folder")
        folderDtoAdapter.toJson(writer, value_.folder)
        writer.endObject()
    }
}
