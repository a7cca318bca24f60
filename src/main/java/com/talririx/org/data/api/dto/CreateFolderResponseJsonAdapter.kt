/*
 * Reads and writes CreateFolderResponse as a JSON object, handing "success" to the Boolean adapter
 * and "folder" to the FolderDto adapter, both taken from the same Moshi instance. fromJson
 * collects both values in nullable locals while scanning keys and builds the response only after
 * the object closes. toJson writes both keys in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class CreateFolderResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<CreateFolderResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "folder")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val folderDtoAdapter: JsonAdapter<FolderDto> = moshi.adapter(FolderDto::class.java,
      emptySet(), "folder")

  /**
   * Capacity 42 is the exact length of the built text: 21 + 20 + 1 characters.
   */
  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("CreateFolderResponse").append(')')
  }

  public override fun fromJson(reader: JsonReader): CreateFolderResponse {
    var success: Boolean? = null
    var folder: FolderDto? = null
    reader.beginObject()
    // A key seen twice keeps its last value; unknown keys are skipped together with their values.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here, while a key that never appears is caught after the
        // loop.
        0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        1 -> folder = folderDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("folder",
            "folder", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Neither field has a default, so a missing "success" or "folder" throws instead of building a
    // partial response.
    return CreateFolderResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        folder = folder ?: throw Util.missingProperty("folder", "folder", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: CreateFolderResponse?) {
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
