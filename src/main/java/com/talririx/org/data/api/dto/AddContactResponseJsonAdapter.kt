/*
 * Reads and writes AddContactResponse as JSON with Moshi. Neither constructor parameter has a
 * default, so no mask or reflective constructor is needed. fromJson collects success and contact
 * into nullable locals, skips unknown names, and builds the object only when both are set.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AddContactResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AddContactResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "contact")

  /**
   * Adapter for the primitive boolean; it yields a non-null value or throws.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val contactDtoAdapter: JsonAdapter<ContactDto> = moshi.adapter(ContactDto::class.java,
      emptySet(), "contact")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("AddContactResponse").append(')') }

  override fun fromJson(reader: JsonReader): AddContactResponse {
    var success: Boolean? = null
    var contact: ContactDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = booleanAdapter.fromJson(reader)
          // A JSON null for success fails here with unexpectedNull, while an absent name fails
          // later with missingProperty.
          if (success == null) {
            throw Util.unexpectedNull("success", "success", reader)
          }
        }
        1 -> {
          contact = contactDtoAdapter.fromJson(reader)
          if (contact == null) {
            throw Util.unexpectedNull("contact", "contact", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both fields are required, so a missing name aborts with missingProperty instead of building
    // a partial object.
    return AddContactResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        contact = contact ?: throw Util.missingProperty("contact", "contact", reader)
    )
  }

  /**
   * A null value throws unless the adapter is wrapped with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: AddContactResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("contact")
    contactDtoAdapter.toJson(writer, value_.contact)
    writer.endObject()
  }
}
