/*
 * Serializes SendChannelMessageRequest to JSON with Moshi and parses it back. toJson writes text
 * and then replyTo. fromJson accepts the keys in any order and skips other keys. It clears a mask
 * bit when replyTo is read, so a missing replyTo goes through the defaults constructor, which
 * supplies null.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SendChannelMessageRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SendChannelMessageRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("text", "replyTo")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "replyTo")

  @Volatile
  private var constructorRef: Constructor<SendChannelMessageRequest>? = null

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("SendChannelMessageRequest").append(')') }

  override fun fromJson(reader: JsonReader): SendChannelMessageRequest {
    var text: String? = null
    var replyTo: String? = null
    // Bit 1 stands for replyTo, the second constructor parameter, and it is cleared only when the
    // replyTo key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for text throws here, while a missing text key throws later, when the
        // object is built.
        0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        1 -> {
          replyTo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This is true when replyTo was present, even with a null value. A body with only text keeps
    // mask0 at -1 and takes the reflective path.
    if (mask0 == 0xfffffffd.toInt()) {
      return SendChannelMessageRequest(
        text = text ?: throw Util.missingProperty("text", "text", reader),
        replyTo = replyTo,
      )
    }
    // The constructor is looked up once and cached in constructorRef. Its trailing marker
    // parameter sets it apart from the public two-argument constructor.
    val localConstructor: Constructor<SendChannelMessageRequest> = this.constructorRef ?:
        SendChannelMessageRequest::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      text ?: throw Util.missingProperty("text", "text", reader),
      replyTo,
      mask0,
      null,
    )
  }

  override fun toJson(writer: JsonWriter, value_: SendChannelMessageRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    // The replyTo name is always emitted. Whether a null value is then written depends on the
    // JsonWriter's serializeNulls setting.
    writer.name("replyTo")
    nullableStringAdapter.toJson(writer, value_.replyTo)
    writer.endObject()
  }
}
