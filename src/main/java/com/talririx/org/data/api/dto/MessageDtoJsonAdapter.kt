/*
 * Converts MessageDto to and from a JSON object with Moshi, matching keys such as "_id" and "chat"
 * to the id and chatId properties. Reading collects each property into a local, keeps a bitmask of
 * the properties that have constructor defaults, and then builds the object. It calls the
 * constructor directly when every defaulted property was present. Otherwise it calls a reflective
 * constructor that applies the defaults, and caches that constructor in a volatile field. Writing
 * always emits all nineteen keys in one fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MessageDtoJsonAdapter(moshi: Moshi) : JsonAdapter<MessageDto>() {
  /**
   * selectName returns a position in this list, so the order of these names must match the
   * numbered branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("_id", "chat", "sender", "type",
      "text", "media", "mediaFiles", "replyTo", "forwardedFrom", "isEdited", "editedAt",
      "encrypted", "isDeleted", "createdAt", "updatedAt", "encryptedPayloads", "readBy", "reactions",
      "groupKeyVersion")

  /**
   * One adapter serves every non-null string property: id, chatId, type, text and createdAt.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Explicit JSON null is accepted here, and sender never touches the mask, so it has no
   * constructor default.
   */
  private val nullableChatUserDtoAdapter: JsonAdapter<ChatUserDto?> =
      moshi.adapter(ChatUserDto::class.java, emptySet(), "sender")

  private val nullableMediaDtoAdapter: JsonAdapter<MediaDto?> =
      moshi.adapter(MediaDto::class.java, emptySet(), "media")

  private val listOfMediaFileDtoAdapter: JsonAdapter<List<MediaFileDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MediaFileDto::class.java),
      emptySet(), "mediaFiles")

  private val nullableReplyToDtoAdapter: JsonAdapter<ReplyToDto?> =
      moshi.adapter(ReplyToDto::class.java, emptySet(), "replyTo")

  private val nullableForwardedFromDtoAdapter: JsonAdapter<ForwardedFromDto?> =
      moshi.adapter(ForwardedFromDto::class.java, emptySet(), "forwardedFrom")

  /**
   * One adapter serves isEdited, encrypted and isDeleted. A JSON null read through it returns
   * null, which fromJson turns into an error.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isEdited")

  /**
   * Serves editedAt and updatedAt, which may legitimately be null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "editedAt")

  private val nullableListOfEncryptedPayloadDtoAdapter:
      JsonAdapter<List<EncryptedPayloadDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EncryptedPayloadDto::class.java),
      emptySet(), "encryptedPayloads")

  private val listOfReadByDtoAdapter: JsonAdapter<List<ReadByDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ReadByDto::class.java), emptySet(),
      "readBy")

  private val listOfReactionDtoAdapter: JsonAdapter<List<ReactionDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ReactionDto::class.java),
      emptySet(), "reactions")

  /**
   * javaObjectType gives a boxed Int, so a JSON null is allowed here.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "groupKeyVersion")

  /**
   * Holds the defaults constructor once it has been looked up. Concurrent first reads may each
   * look it up before one stores it.
   */
  @Volatile
  private var constructorRef: Constructor<MessageDto>? = null

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("MessageDto").append(')') }

  public override fun fromJson(reader: JsonReader): MessageDto {
    var id: String? = null
    var chatId: String? = null
    var sender: ChatUserDto? = null
    var type: String? = null
    var text: String? = null
    var media: MediaDto? = null
    var mediaFiles: List<MediaFileDto>? = null
    var replyTo: ReplyToDto? = null
    var forwardedFrom: ForwardedFromDto? = null
    // The Boolean locals start at false rather than null because the reflective constructor takes
    // primitive booleans. A null passed to newInstance for a primitive parameter would throw, even
    // though the mask tells the constructor to ignore the value.
    var isEdited: Boolean? = false
    var editedAt: String? = null
    var encrypted: Boolean? = false
    var isDeleted: Boolean? = false
    var createdAt: String? = null
    var updatedAt: String? = null
    var encryptedPayloads: List<EncryptedPayloadDto>? = null
    var readBy: List<ReadByDto>? = null
    var reactions: List<ReactionDto>? = null
    var groupKeyVersion: Int? = null
    // Starts with all bits set. Each defaulted property clears its own bit when its key is read,
    // so a bit that is still set means "use the default".
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys are skipped along with their values. A repeated known key simply overwrites
      // the earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null for a required string fails at once with a JSON error naming both the
        // property and the JSON key.
        0 -> id = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("id", "_id", reader)
        1 -> chatId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("chatId", "chat", reader)
        2 -> sender = nullableChatUserDtoAdapter.fromJson(reader)
        3 -> type = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("type", "type", reader)
        4 -> {
          text = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("text", "text", reader)
          // Clears bit 4, so text is now supplied and the constructor will not use its default.
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          media = nullableMediaDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          mediaFiles = listOfMediaFileDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("mediaFiles", "mediaFiles", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          replyTo = nullableReplyToDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          forwardedFrom = nullableForwardedFromDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          isEdited = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("isEdited", "isEdited", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          editedAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          encrypted = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("encrypted", "encrypted", reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          isDeleted = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("isDeleted", "isDeleted", reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        // createdAt clears no bit, because it has no default and must appear in the JSON.
        13 -> createdAt = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("createdAt", "createdAt", reader)
        14 -> {
          updatedAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          encryptedPayloads = nullableListOfEncryptedPayloadDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          readBy = listOfReadByDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("readBy", "readBy", reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          reactions = listOfReactionDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("reactions", "reactions", reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          groupKeyVersion = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        else -> { }
      }
    }
    // The object is closed before any constructor call, so a missing-property error is raised only
    // after the whole object has been read.
    reader.endObject()
    // This value equals -1 with bits 4–12 and 14–18 cleared, meaning every defaulted key was seen.
    // For example, JSON lacking only "reactions" leaves bit 17 set, giving 0xfffa200f, and takes
    // the reflective branch.
    if (mask0 == 0xfff8200f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return MessageDto(
          id = id ?: throw Util.missingProperty("id", "_id", reader),
          chatId = chatId ?: throw Util.missingProperty("chatId", "chat", reader),
          sender = sender,
          type = type ?: throw Util.missingProperty("type", "type", reader),
          text = text!!,
          media = media,
          mediaFiles = mediaFiles!!,
          replyTo = replyTo,
          forwardedFrom = forwardedFrom,
          isEdited = isEdited!!,
          editedAt = editedAt,
          encrypted = encrypted!!,
          isDeleted = isDeleted!!,
          createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
          updatedAt = updatedAt,
          encryptedPayloads = encryptedPayloads,
          readBy = readBy!!,
          reactions = reactions!!,
          groupKeyVersion = groupKeyVersion
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, then the primary constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          MessageDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          ChatUserDto::class.java, String::class.java, String::class.java,
          MediaDto::class.java, List::class.java, ReplyToDto::class.java,
          ForwardedFromDto::class.java, Boolean::class.javaPrimitiveType, String::class.java,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, List::class.java, List::class.java,
          List::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The extra parameters are mask0 and a null marker. The reflective constructor substitutes
      // defaults for each parameter whose bit is set and ignores the value passed in that slot.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "_id", reader),
          chatId ?: throw Util.missingProperty("chatId", "chat", reader),
          sender,
          type ?: throw Util.missingProperty("type", "type", reader),
          text,
          media,
          mediaFiles,
          replyTo,
          forwardedFrom,
          isEdited,
          editedAt,
          encrypted,
          isDeleted,
          createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
          updatedAt,
          encryptedPayloads,
          readBy,
          reactions,
          groupKeyVersion,
          mask0,
          null
      )
    }
  }

  /**
   * Nullable properties are handed to their nullable adapters. Whether a null value is written or
   * dropped depends on the writer's null-serialization setting.
   */
  public override fun toJson(writer: JsonWriter, `value`: MessageDto?) {
    if (`value` == null) {
      // A null message is rejected here; callers needing nullable values must wrap this adapter
      // with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("_id")
    // Uses the same key names as options, so output read back through fromJson maps onto the same
    // properties.
    stringAdapter.toJson(writer, `value`.id)
    writer.name("chat")
    stringAdapter.toJson(writer, `value`.chatId)
    writer.name("sender")
    nullableChatUserDtoAdapter.toJson(writer, `value`.sender)
    writer.name("type")
    stringAdapter.toJson(writer, `value`.type)
    writer.name("text")
    stringAdapter.toJson(writer, `value`.text)
    writer.name("media")
    nullableMediaDtoAdapter.toJson(writer, `value`.media)
    writer.name("mediaFiles")
    listOfMediaFileDtoAdapter.toJson(writer, `value`.mediaFiles)
    writer.name("replyTo")
    nullableReplyToDtoAdapter.toJson(writer, `value`.replyTo)
    writer.name("forwardedFrom")
    nullableForwardedFromDtoAdapter.toJson(writer, `value`.forwardedFrom)
    writer.name("isEdited")
    booleanAdapter.toJson(writer, `value`.isEdited)
    writer.name("editedAt")
    nullableStringAdapter.toJson(writer, `value`.editedAt)
    writer.name("encrypted")
    booleanAdapter.toJson(writer, `value`.encrypted)
    writer.name("isDeleted")
    booleanAdapter.toJson(writer, `value`.isDeleted)
    writer.name("createdAt")
    stringAdapter.toJson(writer, `value`.createdAt)
    writer.name("updatedAt")
    nullableStringAdapter.toJson(writer, `value`.updatedAt)
    writer.name("encryptedPayloads")
    nullableListOfEncryptedPayloadDtoAdapter.toJson(writer, `value`.encryptedPayloads)
    writer.name("readBy")
    listOfReadByDtoAdapter.toJson(writer, `value`.readBy)
    writer.name("reactions")
    listOfReactionDtoAdapter.toJson(writer, `value`.reactions)
    writer.name("groupKeyVersion")
    nullableIntAdapter.toJson(writer, `value`.groupKeyVersion)
    // Every property is written even when it equals its default, so output from here always takes
    // the direct-constructor path when read back.
    writer.endObject()
  }
}
