/*
 * Converts FolderDto to and from JSON by streaming rather than reflection over fields. fromJson
 * matches each key to an index, decodes it with a shared per-type adapter, and records in a bit
 * mask which defaulted fields appeared. That mask picks either the plain constructor or a defaults
 * constructor, which is found reflectively once and cached. toJson always writes all six keys in a
 * fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```
 * // JsonAdapter for {@link FolderDto} (generated).
 * ```
 */
internal class FolderDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FolderDto>() {
  /**
   * The key order fixes the indices selectName returns, from 0 for _id to 5 for items, and must
   * match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("_id", "name", "emoji", "position",
      "isDefault", "items")

  /**
   * One String adapter decodes id, name and emoji; the last argument only names a property for
   * error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "position")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isDefault")

  private val listOfFolderItemDtoAdapter: JsonAdapter<List<FolderItemDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, FolderItemDto::class.java),
      emptySet(), "items")

  /**
   * Volatile makes a constructor found on one thread visible to others; if two threads race, both
   * do the lookup, which only repeats work.
   */
  @Volatile
  private var constructorRef: Constructor<FolderDto>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("FolderDto").append(')')
  }

  /**
   * mask0 starts at -1 with every bit set, and bit k is cleared when constructor parameter k
   * (counting from zero) is read, so bits 2 to 5 track emoji, position, isDefault and items.
   */
  override fun fromJson(reader: JsonReader): FolderDto {
    var id: String? = null
    var name: String? = null
    var emoji: String? = null
    var position: Int? = 0
    var isDefault: Boolean? = false
    var items: List<FolderItemDto>? = null
    var mask0: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "_id", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        2 -> {
          emoji = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("emoji", "emoji",
              reader)
          // Clearing bit 2 (value 4) records that emoji was supplied.
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          position = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position",
              "position", reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          isDefault = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDefault",
              "isDefault", reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          items = listOfFolderItemDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items",
              "items", reader)
          mask0 = mask0 and 0x20.inv()
        }
        else -> {}
      }
    }
    reader.endObject()
    // 0xffffffc3 is -1 with bits 2 to 5 cleared. If a body lacks only position, bit 3 stays set,
    // mask0 is 0xffffffcb, and the else branch runs.
    if (mask0 == 0xffffffc3.toInt()) {
      // All parameters with defaults are present, invoke the constructor directly.
      @Suppress("UNCHECKED_CAST")
      return FolderDto(
        id = id ?: throw Util.missingProperty("id", "_id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        emoji = emoji!!,
        position = position!!,
        isDefault = isDefault!!,
        items = items!!
      )
    } else {
      // At least one parameter with a default is absent, so the synthetic defaults
      // constructor is looked up and invoked with the mask.
      @Suppress("UNCHECKED_CAST")
      var localConstructor: Constructor<FolderDto>? = constructorRef
      if (localConstructor == null) {
        // The signature lists the six fields, then the Int mask, then the marker. Adding or
        // reordering a FolderDto property must be mirrored here and in the mask bits.
        localConstructor = FolderDto::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, Int::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // For each set mask bit, the constructor replaces the passed null or placeholder with that
      // field's default.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "_id", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          emoji,
          position,
          isDefault,
          items,
          mask0,
          /* DefaultConstructorMarker */ null) as FolderDto
    }
  }

  /**
   * Fields equal to their defaults are still written, and a null value throws instead of producing
   * JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: FolderDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("_id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("emoji")
    stringAdapter.toJson(writer, value_.emoji)
    writer.name("position")
    intAdapter.toJson(writer, value_.position)
    writer.name("isDefault")
    booleanAdapter.toJson(writer, value_.isDefault)
    writer.name("items")
    listOfFolderItemDtoAdapter.toJson(writer, value_.items)
    writer.endObject()
  }
}
