/*
 * Converts CreateChatRequest to and from JSON with Moshi. fromJson matches keys against options,
 * reads each value through a per-type adapter and records in mask0 which of the three optional
 * keys appeared. The required type and participants throw if they are absent or null. The object
 * is built with the primary constructor when all optional keys appeared, and otherwise through a
 * reflected default-arguments constructor cached in constructorRef. toJson always emits all five
 * names in declaration order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateChatRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CreateChatRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "participants", "name",
      "description", "encryptedGroupKeys")

  /**
   * This is a non-null adapter, so a JSON null for type, or for participants below, throws instead
   * of leaving the local null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "participants")

  /**
   * Shared by name and description. Unlike stringAdapter, it passes a JSON null through as null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableListOfEncryptedGroupKeyDtoAdapter: JsonAdapter<List<EncryptedGroupKeyDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EncryptedGroupKeyDto::class.java),
      emptySet(), "encryptedGroupKeys")

  @Volatile
  private var constructorRef: Constructor<CreateChatRequest>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("CreateChatRequest").append(')') }

  override fun fromJson(reader: JsonReader): CreateChatRequest {
    var type: String? = null
    var participants: List<String>? = null
    var name: String? = null
    var description: String? = null
    var encryptedGroupKeys: List<EncryptedGroupKeyDto>? = null
    // The bits follow parameter positions: bit 2 is name, bit 3 is description and bit 4 is
    // encryptedGroupKeys. A cleared bit means the key appeared, even if its value was null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        }
        1 -> {
          participants = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("participants",
              "participants", reader)
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          encryptedGroupKeys = nullableListOfEncryptedGroupKeyDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe3 is -1 with bits 2, 3 and 4 (4+8+16=28) cleared. It is reached only when all three
    // optional keys appeared.
    if (mask0 == 0xffffffe3.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return CreateChatRequest(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        participants = participants ?: throw Util.missingProperty("participants", "participants",
            reader),
        name = name,
        description = description,
        encryptedGroupKeys = encryptedGroupKeys
      )
    } else {
      // Example: a body with type, participants and name leaves mask0 at 0xfffffffb. Bits 3 and 4
      // stay set, which tells this constructor to apply the defaults for description and
      // encryptedGroupKeys.
      val localConstructor: Constructor<CreateChatRequest> = this.constructorRef ?:
          CreateChatRequest::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, String::class.java, String::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      return localConstructor.newInstance(
          type ?: throw Util.missingProperty("type", "type", reader),
          participants ?: throw Util.missingProperty("participants", "participants", reader),
          name,
          description,
          encryptedGroupKeys,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: CreateChatRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("participants")
    listOfStringAdapter.toJson(writer, value_.participants)
    // Whether a null name, description or key list is written, or dropped together with its name,
    // depends on the writer's serializeNulls setting.
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("encryptedGroupKeys")
    nullableListOfEncryptedGroupKeyDtoAdapter.toJson(writer, value_.encryptedGroupKeys)
    writer.endObject()
  }
}
