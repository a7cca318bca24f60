/*
 * Reads and writes AddContactRequest as JSON with Moshi. fromJson matches each name against a
 * fixed option table and keeps values in locals. mask0 records which defaulted parameter was
 * present, and that decides between the plain constructor and Kotlin's synthetic default-argument
 * constructor, which is cached in constructorRef. toJson writes both names in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AddContactRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AddContactRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("firstName",
      "lastName")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "firstName")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "lastName")

  /**
   * Volatile so a constructor looked up on one thread is seen by others; a race only repeats the
   * same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<AddContactRequest>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("AddContactRequest").append(')') }

  override fun fromJson(reader: JsonReader): AddContactRequest {
    var firstName: String? = null
    var lastName: String? = null
    // All bits set means "use the default". Bit 1 (0x2) stands for lastName, the second
    // constructor parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          firstName = stringAdapter.fromJson(reader)
          if (firstName == null) {
            throw Util.unexpectedNull("firstName", "firstName", reader)
          }
        }
        1 -> {
          lastName = nullableStringAdapter.fromJson(reader)
          // Clearing bit 1 marks lastName as supplied, even as an explicit JSON null, so its
          // default is not applied.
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
    @Suppress("UNCHECKED_CAST")
    return if (mask0 == 0xfffffffd.toInt()) {
      AddContactRequest(
          firstName = firstName ?: throw Util.missingProperty("firstName", "firstName", reader),
          lastName = lastName
      )
    } else {
      val localConstructorRef = constructorRef ?: AddContactRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          constructorRef = it }
      // Arguments go in order: real values, then the mask, then null for the marker parameter.
      localConstructorRef.newInstance(firstName ?: throw Util.missingProperty("firstName",
          "firstName", reader), lastName, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: AddContactRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("firstName")
    stringAdapter.toJson(writer, value_.firstName)
    writer.name("lastName")
    nullableStringAdapter.toJson(writer, value_.lastName)
    writer.endObject()
  }
}
