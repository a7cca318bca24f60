/*
 * Converts ContactsResponse to and from JSON with Moshi. fromJson reads keys through options,
 * hands each value to the Boolean or List<ContactDto> adapter and skips unknown keys. When the
 * contacts key is missing, the object is built through a reflected default-arguments constructor,
 * which is cached in constructorRef. A JSON null for either property is rejected.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ContactsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ContactsResponse>() {
  /**
   * The index order here sets the when branches in fromJson: 0 is success and 1 is contacts.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "contacts")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val listOfContactDtoAdapter: JsonAdapter<List<ContactDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ContactDto::class.java),
      emptySet(), "contacts")

  @Volatile
  private var constructorRef: Constructor<ContactsResponse>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ContactsResponse").append(')') }

  override fun fromJson(reader: JsonReader): ContactsResponse {
    var success: Boolean? = null
    var contacts: List<ContactDto>? = null
    // Each set bit marks the parameter at that position as not read. Only bit 1 (contacts) is ever
    // cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
        }
        1 -> {
          contacts = listOfContactDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("contacts", "contacts", reader)
          // Clears bit 1 (value 2), so -1 becomes 0xfffffffd, which is -3.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // True only when contacts was read, so both values are known and the ordinary constructor is
    // enough.
    if (mask0 == 0xfffffffd.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return ContactsResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        contacts = contacts as List<ContactDto>
      )
    } else {
      val localConstructor: Constructor<ContactsResponse> = this.constructorRef ?:
          ContactsResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Because bit 1 is still set in mask0, the constructor uses the default for contacts in
      // place of the null passed here. A missing success still throws.
      return localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          contacts, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ContactsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("contacts")
    listOfContactDtoAdapter.toJson(writer, value_.contacts)
    writer.endObject()
  }
}
