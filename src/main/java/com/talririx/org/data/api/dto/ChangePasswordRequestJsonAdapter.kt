/*
 * Converts ChangePasswordRequest to and from a JSON object with the keys oldPassword, newPassword
 * and hint. fromJson reads the keys in any order and skips unknown ones. Both passwords must be
 * present and non-null, while hint may be null or missing. A bit mask separates a hint given as
 * null from a hint left out. When hint is missing, a cached reflective constructor lets the class
 * default apply. toJson writes all three keys in a fixed order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ChangePasswordRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<ChangePasswordRequest>() {
  /**
   * The index of each name here picks the when branch in fromJson: 0 oldPassword, 1 newPassword, 2
   * hint.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("oldPassword", "newPassword",
      "hint")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "oldPassword")

  /**
   * Unlike stringAdapter, this adapter lets a JSON null through as a Kotlin null instead of
   * failing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "hint")

  @Volatile
  private var constructorRef: Constructor<ChangePasswordRequest>? = null

  /**
   * 43 is the exact output length: 21 for the prefix, 21 for the class name and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ChangePasswordRequest").append(')') }

  @OptIn(ExperimentalStdlibApi::class)
  public override fun fromJson(reader: JsonReader): ChangePasswordRequest {
    var oldPassword: String? = null
    var newPassword: String? = null
    var hint: String? = null
    // Only bit 2, the hint parameter's position, ever changes: -1 and not 4 is -5.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // Property "oldPassword" has null value forbidden.
          oldPassword = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("oldPassword", "oldPassword", reader)
        }
        1 -> {
          // Property "newPassword" has null value forbidden.
          newPassword = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("newPassword", "newPassword", reader)
        }
        2 -> {
          // Property "hint" may be null.
          hint = nullableStringAdapter.fromJson(reader)

          // Mark "hint" as present so its default is not applied.
          mask = mask and -5
        }
      }
    }
    reader.endObject()
    // -5 means hint appeared, so the plain constructor can take hint as read.
    if (mask == -5) {
      // All parameters with defaults were present.
      return ChangePasswordRequest(
        oldPassword = oldPassword ?: throw Util.missingProperty("oldPassword", "oldPassword",
            reader),
        newPassword = newPassword ?: throw Util.missingProperty("newPassword", "newPassword",
            reader),
        hint = hint
      )
    } else {
      // Reflective instantiation with default parameter markers.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: ChangePasswordRequest::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it }
      // The mask still has bit 2 set, so the constructor ignores the null passed for hint and uses
      // the class default instead.
      return localConstructor.newInstance(
          oldPassword ?: throw Util.missingProperty("oldPassword", "oldPassword", reader),
          newPassword ?: throw Util.missingProperty("newPassword", "newPassword", reader),
          hint,
          mask,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ChangePasswordRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("oldPassword")
    stringAdapter.toJson(writer, value_.oldPassword)
    writer.name("newPassword")
    stringAdapter.toJson(writer, value_.newPassword)
    writer.name("hint")
    nullableStringAdapter.toJson(writer, value_.hint)
    writer.endObject()
  }
}
