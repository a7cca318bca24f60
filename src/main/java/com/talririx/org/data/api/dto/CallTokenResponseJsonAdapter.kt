/*
 * Reads and writes CallTokenResponse as a JSON object with the keys success, token, url and
 * roomName, using one Boolean and one String adapter from the given Moshi instance. fromJson makes
 * one pass over the object, keeping each known value in a local and skipping unknown keys. It
 * checks the required strings only after the object closes. A bit mask records whether success
 * appeared: if so the plain constructor runs, otherwise a cached reflective constructor lets the
 * class supply its default. toJson always writes all four keys in the same order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CallTokenResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<CallTokenResponse>() {
  /**
   * selectName returns a key's index in this list, so this order fixes the when branches below: 0
   * success, 1 token, 2 url, 3 roomName.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "token", "url",
      "roomName")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "token")

  /**
   * Set by the first fromJson call that lacks success and reused after that, so the reflective
   * lookup runs once per adapter in the normal case.
   */
  @Volatile
  private var constructorRef: Constructor<CallTokenResponse>? = null

  /**
   * The capacity 39 is the exact output length: 21 for the prefix, 17 for the class name and 1 for
   * the parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("CallTokenResponse").append(')') }

  @OptIn(ExperimentalStdlibApi::class)
  public override fun fromJson(reader: JsonReader): CallTokenResponse {
    // This false only fills the argument slot; when success is absent, the mask makes the
    // constructor use its own default instead.
    var success: Boolean? = false
    var token: String? = null
    var url: String? = null
    var roomName: String? = null
    // All bits set means every defaulted parameter counts as absent; clearing bit 0 gives -2, the
    // only other value reached here.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key runs its branch again, so the last value wins.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // Property "success" has null value forbidden.
          success = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("success", "success", reader)

          // Mark "success" as present so its default is not applied.
          mask = -2
        }
        1 -> {
          // Property "token" has null value forbidden.
          token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
              reader)
        }
        2 -> {
          // Property "url" has null value forbidden.
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        }
        3 -> {
          // Property "roomName" has null value forbidden.
          roomName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("roomName",
              "roomName", reader)
        }
      }
    }
    reader.endObject()
    // success!! cannot fail here because only the branch that sets mask to -2 also assigns a
    // non-null success.
    if (mask == -2) {
      // All parameters with defaults were present.
      return CallTokenResponse(
        success = success!!,
        token = token ?: throw Util.missingProperty("token", "token", reader),
        url = url ?: throw Util.missingProperty("url", "url", reader),
        roomName = roomName ?: throw Util.missingProperty("roomName", "roomName", reader)
      )
    } else {
      // Reflective instantiation with default parameter markers.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: CallTokenResponse::class.java.getDeclaredConstructor(
          Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it }
      // The trailing mask and null fill the default-mask and marker parameters of the reflective
      // constructor.
      return localConstructor.newInstance(
          success,
          token ?: throw Util.missingProperty("token", "token", reader),
          url ?: throw Util.missingProperty("url", "url", reader),
          roomName ?: throw Util.missingProperty("roomName", "roomName", reader),
          mask,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: CallTokenResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("roomName")
    stringAdapter.toJson(writer, value_.roomName)
    writer.endObject()
  }
}
