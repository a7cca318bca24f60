/*
 * Converts MyCommunitiesResponse to and from a JSON object with "success" and "communities" keys.
 * fromJson requires success and uses a bit mask to note whether communities appeared. It calls the
 * primary constructor when it did, or a cached default-argument constructor when it did not, so
 * the class default applies. toJson writes both keys in order.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MyCommunitiesResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MyCommunitiesResponse>() {
    /**
     * Key order sets the 0 and 1 branch indices in fromJson; other keys map to -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "communities")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "success")

    private val listOfCommunityDtoAdapter: JsonAdapter<List<CommunityDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, CommunityDto::class.java),
        emptySet(), "communities")

    /**
     * Filled on the first input without communities and reused afterwards.
     */
    @Volatile
    private var constructorRef: Constructor<MyCommunitiesResponse>? = null

    /**
     * Capacity 43 is 21 + 21 + 1, the exact length of the result.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("MyCommunitiesResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): MyCommunitiesResponse {
      var result0: Boolean? = null
      var result1: List<CommunityDto>? = null
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
              result0 = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                  "success", reader)
          }
          1 -> {
              // communities
              result1 = listOfCommunityDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                  "communities", "communities", reader)
              // This yields 0xfffffffd, with bit 1 cleared. Only a non-null list reaches this
              // line, because a JSON null throws above.
              mask0 = 0xfffffffd.toInt()
          }
          -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
          }
        }
      }
      reader.endObject()
      // The two are equal only when communities was read. Example: the input {"success":true}
      // leaves mask0 at -1, so the reflective path runs and communities becomes an empty list.
      if (mask0 == 0xfffffffd.toInt()) {
        return MyCommunitiesResponse(
          success = result0 ?: throw Util.missingProperty("success", "success", reader),
          communities = result1!!
        )
      } else {
        // The Int parameter receives mask0 and the marker parameter receives null. A set bit 1
        // tells the constructor to use the default for communities.
        val localConstructor: Constructor<MyCommunitiesResponse> = this.constructorRef ?:
            MyCommunitiesResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            List::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
          result0 ?: throw Util.missingProperty("success", "success", reader),
          result1,
          mask0,
          null
        )
      }
    }

    override fun toJson(writer: JsonWriter, value_: MyCommunitiesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("communities")
        listOfCommunityDtoAdapter.toJson(writer, value_.communities)
        writer.endObject()
    }
}
