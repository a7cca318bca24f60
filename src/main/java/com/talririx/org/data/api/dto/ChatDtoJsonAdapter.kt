/*
 * Converts between JSON objects and ChatDto values with Moshi, mapping the key "_id" to id and
 * every other key to the property of the same name. fromJson walks the object once: the options
 * table turns each key into an index, each value goes into a local, and one bit of a mask is
 * cleared for each property that has a constructor default. After the object ends, the mask picks
 * either the plain constructor, when every defaulted property was present, or a reflectively found
 * defaults constructor that fills the gaps. toJson writes all 21 properties back in the table's
 * order, using the same delegate adapters taken from the Moshi instance passed in.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ChatDto>() {
  /**
   * The position of each name here is the index selectName returns, so both the when branches in
   * fromJson and the mask bit of each property depend on this order; inserting a name shifts every
   * later index and bit.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("_id", "type",
      "name", "avatar", "description", "participants", "lastMessage", "isSaved", "isSystem",
      "isSupport", "scheduledCall", "createdAt", "updatedAt", "displayName", "displayAvatar",
      "otherUserId", "unreadCount", "isPinned", "isMuted", "groupKeyVersion", "encryptedGroupKeys")

  /**
   * Serves the non-null strings id, type and description in both directions; a JSON null read
   * through it comes back as null and fromJson turns that into an error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Shared by every nullable string property, so a JSON null is kept as null rather than rejected.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val listOfParticipantDtoAdapter: JsonAdapter<List<ParticipantDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ParticipantDto::class.java),
      emptySet(), "participants")

  private val nullableLastMessageDtoAdapter: JsonAdapter<LastMessageDto?> =
      moshi.adapter(LastMessageDto::class.java, emptySet(), "lastMessage")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isSaved")

  private val nullableScheduledCallDtoAdapter: JsonAdapter<ScheduledCallDto?> =
      moshi.adapter(ScheduledCallDto::class.java, emptySet(), "scheduledCall")

  /**
   * Used for both unreadCount and groupKeyVersion.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "unreadCount")

  private val listOfEncryptedGroupKeyDtoAdapter: JsonAdapter<List<EncryptedGroupKeyDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EncryptedGroupKeyDto::class.java),
      emptySet(), "encryptedGroupKeys")

  @Volatile
  private var constructorRef: Constructor<ChatDto>? = null

  /**
   * 29 is the exact length of the built text, so the builder never has to grow.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("ChatDto").append(')') }

  override fun fromJson(reader: JsonReader): ChatDto {
    // The Boolean and Int locals start at false or 0 rather than null because the reflective
    // constructor call unboxes them into primitive parameters, where null would throw even though
    // the constructor replaces an absent value with its default.
    var id: String? = null
    var type: String? = null
    var name: String? = null
    var avatar: String? = null
    var description: String? = null
    var participants: List<ParticipantDto>? = null
    var lastMessage: LastMessageDto? = null
    var isSaved: Boolean? = false
    var isSystem: Boolean? = false
    var isSupport: Boolean? = false
    var scheduledCall: ScheduledCallDto? = null
    var createdAt: String? = null
    var updatedAt: String? = null
    var displayName: String? = null
    var displayAvatar: String? = null
    var otherUserId: String? = null
    var unreadCount: Int? = 0
    var isPinned: Boolean? = false
    var isMuted: Boolean? = false
    var groupKeyVersion: Int? = 0
    var encryptedGroupKeys: List<EncryptedGroupKeyDto>? = null
    // All bits start set; bits 2 through 20 match the defaulted properties by their index in
    // options and are cleared once their key is read, while bits 0 and 1 (id, type) have no
    // default and stay set.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for a key not in options; a key seen twice simply overwrites the
      // earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for a required non-null property fails here with the reader's path, rather
          // than later as a missing property.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "_id",
              reader)
        }
        1 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
              "type", reader)
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 2).inv()
          mask = mask and 4.inv()
        }
        3 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 3).inv()
          mask = mask and 8.inv()
        }
        4 -> {
          // Unlike name, description is read as non-null: a present null is rejected, while an
          // absent key leaves bit 4 set so the constructor default applies.
          description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "description", "description", reader)
          // $mask = $mask and (1 shl 4).inv()
          mask = mask and 16.inv()
        }
        5 -> {
          participants = listOfParticipantDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("participants", "participants", reader)
          // $mask = $mask and (1 shl 5).inv()
          mask = mask and 32.inv()
        }
        6 -> {
          lastMessage = nullableLastMessageDtoAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 6).inv()
          mask = mask and 64.inv()
        }
        7 -> {
          isSaved = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSaved",
              "isSaved", reader)
          // $mask = $mask and (1 shl 7).inv()
          mask = mask and 128.inv()
        }
        8 -> {
          isSystem = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSystem",
              "isSystem", reader)
          // $mask = $mask and (1 shl 8).inv()
          mask = mask and 256.inv()
        }
        9 -> {
          isSupport = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSupport",
              "isSupport", reader)
          // $mask = $mask and (1 shl 9).inv()
          mask = mask and 512.inv()
        }
        10 -> {
          scheduledCall = nullableScheduledCallDtoAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 10).inv()
          mask = mask and 1024.inv()
        }
        11 -> {
          createdAt = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 11).inv()
          mask = mask and 2048.inv()
        }
        12 -> {
          updatedAt = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 12).inv()
          mask = mask and 4096.inv()
        }
        13 -> {
          displayName = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 13).inv()
          mask = mask and 8192.inv()
        }
        14 -> {
          displayAvatar = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 14).inv()
          mask = mask and 16384.inv()
        }
        15 -> {
          otherUserId = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 15).inv()
          mask = mask and 32768.inv()
        }
        16 -> {
          unreadCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unreadCount",
              "unreadCount", reader)
          // $mask = $mask and (1 shl 16).inv()
          mask = mask and 65536.inv()
        }
        17 -> {
          isPinned = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPinned",
              "isPinned", reader)
          // $mask = $mask and (1 shl 17).inv()
          mask = mask and 131072.inv()
        }
        18 -> {
          isMuted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isMuted",
              "isMuted", reader)
          // $mask = $mask and (1 shl 18).inv()
          mask = mask and 262144.inv()
        }
        19 -> {
          groupKeyVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "groupKeyVersion", "groupKeyVersion", reader)
          // $mask = $mask and (1 shl 19).inv()
          mask = mask and 524288.inv()
        }
        20 -> {
          encryptedGroupKeys = listOfEncryptedGroupKeyDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("encryptedGroupKeys", "encryptedGroupKeys", reader)
          // $mask = $mask and (1 shl 20).inv()
          mask = mask and 1048576.inv()
        }
        else -> { }
      }
    }
    // The closing brace is consumed before building, leaving the reader positioned after this
    // object for the caller.
    reader.endObject()
    // 0xFFE00003 is the mask with bits 2 to 20 cleared, so this branch means every defaulted key
    // was present and each cast below holds, since every non-null value was checked as it was
    // read. Example: a body lacking only isMuted keeps bit 18 set, giving 0xFFE40003, which takes
    // the reflective branch.
    if (mask == 0xFFE00003.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return ChatDto(
          id = id ?: throw Util.missingProperty("id", "_id", reader),
          type = type ?: throw Util.missingProperty("type", "type", reader),
          name = name,
          avatar = avatar,
          description = description as String,
          participants = participants as List<ParticipantDto>,
          lastMessage = lastMessage,
          isSaved = isSaved as Boolean,
          isSystem = isSystem as Boolean,
          isSupport = isSupport as Boolean,
          scheduledCall = scheduledCall,
          createdAt = createdAt,
          updatedAt = updatedAt,
          displayName = displayName,
          displayAvatar = displayAvatar,
          otherUserId = otherUserId,
          unreadCount = unreadCount as Int,
          isPinned = isPinned as Boolean,
          isMuted = isMuted as Boolean,
          groupKeyVersion = groupKeyVersion as Int,
          encryptedGroupKeys = encryptedGroupKeys as List<EncryptedGroupKeyDto>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST", "RedundantSuppression")
      val localConstructor: Constructor<ChatDto> = this.constructorRef ?: ChatDto::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, List::class.java, LastMessageDto::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, ScheduledCallDto::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The constructor found above by its parameter types takes the 21 properties, then the mask,
      // then a marker passed as null; set bits in the mask tell it which arguments to ignore and
      // replace with defaults. id and type are still checked first, so a body without them throws
      // a missing-property error on this path too.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "_id", reader),
          type ?: throw Util.missingProperty("type", "type", reader),
          name,
          avatar,
          description,
          participants,
          lastMessage,
          isSaved,
          isSystem,
          isSupport,
          scheduledCall,
          createdAt,
          updatedAt,
          displayName,
          displayAvatar,
          otherUserId,
          unreadCount,
          isPinned,
          isMuted,
          groupKeyVersion,
          encryptedGroupKeys,
          mask,
          /*DefaultConstructorMarker*/null
      )
    }
  }

  /**
   * Writes every property, nullable or not, in options order; whether null values appear in the
   * output or are dropped along with their names follows the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: ChatDto?) {
    // A null ChatDto is rejected; callers that need to write null must use this adapter's
    // nullSafe() wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("_id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("participants")
    listOfParticipantDtoAdapter.toJson(writer, value_.participants)
    writer.name("lastMessage")
    nullableLastMessageDtoAdapter.toJson(writer, value_.lastMessage)
    writer.name("isSaved")
    booleanAdapter.toJson(writer, value_.isSaved)
    writer.name("isSystem")
    booleanAdapter.toJson(writer, value_.isSystem)
    writer.name("isSupport")
    booleanAdapter.toJson(writer, value_.isSupport)
    writer.name("scheduledCall")
    nullableScheduledCallDtoAdapter.toJson(writer, value_.scheduledCall)
    writer.name("createdAt")
    nullableStringAdapter.toJson(writer, value_.createdAt)
    writer.name("updatedAt")
    nullableStringAdapter.toJson(writer, value_.updatedAt)
    writer.name("displayName")
    nullableStringAdapter.toJson(writer, value_.displayName)
    writer.name("displayAvatar")
    nullableStringAdapter.toJson(writer, value_.displayAvatar)
    writer.name("otherUserId")
    nullableStringAdapter.toJson(writer, value_.otherUserId)
    writer.name("unreadCount")
    intAdapter.toJson(writer, value_.unreadCount)
    writer.name("isPinned")
    booleanAdapter.toJson(writer, value_.isPinned)
    writer.name("isMuted")
    booleanAdapter.toJson(writer, value_.isMuted)
    writer.name("groupKeyVersion")
    intAdapter.toJson(writer, value_.groupKeyVersion)
    writer.name("encryptedGroupKeys")
    listOfEncryptedGroupKeyDtoAdapter.toJson(writer, value_.encryptedGroupKeys)
    writer.endObject()
  }
}
