/*
 * Converts ChatsResponse to and from JSON with Moshi, handing each field to a delegate adapter
 * obtained at construction. fromJson reads fields in any order, skips unknown names and records in
 * mask0 whether chats arrived. That mask picks either the plain constructor or a cached reflective
 * default-argument constructor that fills in chats. toJson writes both fields unconditionally.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatsResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChatsResponse>() {
  /**
   * Indexes match the when branches in fromJson: 0 is success and 1 is chats; any other name gives
   * -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "chats")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val listOfChatDtoAdapter: JsonAdapter<List<ChatDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ChatDto::class.java), emptySet(),
      "chats")

  @Volatile
  private var constructorRef: Constructor<ChatsResponse>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ChatsResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): ChatsResponse? {
    reader.beginObject()
    var success: Boolean? = null
    var chats: List<ChatDto>? = null
    // Starts with every bit set, and a set bit asks the default-argument constructor for that
    // parameter's default; bit 1 (value 2) stands for chats.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("success", "success", reader)
        1 -> {
          chats = listOfChatDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chats", "chats",
              reader)
          // Clears bit 1, so -1 becomes -3, marking chats as supplied.
          mask0 = mask0 and -3
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A value of -3 means chats was read, so the plain constructor runs; a missing success still
    // throws missingProperty.
    if (mask0 == -3) {
      return ChatsResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        chats = chats!!
      )
    } else {
      val localConstructor: Constructor<ChatsResponse> = this@ChatsResponseJsonAdapter.constructorRef ?:
          ChatsResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this@ChatsResponseJsonAdapter.constructorRef = it
          }
      // Example: a body with only success leaves mask0 at -1, so chats is passed as null and the
      // constructor substitutes emptyList(); the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          chats,

          mask0,

          null
      )
    }
  }

  /**
   * Null is rejected rather than written as JSON null, and an empty chats list is still written as
   * [].
   */
  override fun toJson(writer: JsonWriter, value_: ChatsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("chats")
    listOfChatDtoAdapter.toJson(writer, value_.chats)
    writer.endObject()
  }
}
