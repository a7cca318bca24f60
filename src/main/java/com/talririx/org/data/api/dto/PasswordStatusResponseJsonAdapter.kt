/*
 * Turns a JSON object into a PasswordStatusResponse and back, using Moshi's streaming reader and
 * writer. fromJson matches each key against a fixed option list and reads its value through one of
 * three shared per-type adapters. It also records in a bit mask which defaulted fields were
 * present. If every defaulted field arrived, it calls the primary constructor directly. Otherwise
 * it calls Kotlin's synthetic default-argument constructor, found by reflection and cached, and
 * passes the mask so the class's own defaults fill the missing fields.
 */
package com.talririx.org.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

// ============================================================
// 비밀번호 상태 조회 응답
// ============================================================

/** 비밀번호 상태 응답 JSON 어댑터 */
public class PasswordStatusResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PasswordStatusResponse>() {
  /**
   * Option indexes 0 to 8 follow this order and are what the when branches in fromJson match, so
   * reordering names here without changing the branches would route values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "enabled", "hint",
      "email", "hasBackup", "authVersion", "salt", "backupVersion", "cloudPasswordMigration")

  /**
   * One Boolean adapter serves success, enabled, hasBackup and cloudPasswordMigration, and each
   * call site rejects a null result itself.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "hint")

  /**
   * Shared by authVersion and backupVersion; a JSON null for either is rejected at the call site
   * rather than replaced by the default.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "authVersion")

  /**
   * Synthetic constructor, filled by the first call that needs it; concurrent first calls may each
   * look it up, and the last write is kept.
   */
  @Volatile
  private var constructorRef: Constructor<PasswordStatusResponse>? = null

  /**
   * Capacity 44 is exactly the length of the built text.
   */
  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("PasswordStatusResponse").append(')') }

  /**
   * Throws when success or enabled is missing or when any non-nullable field is JSON null; unknown
   * keys are ignored, and a key repeated in the input keeps its last value.
   */
  public override fun fromJson(reader: JsonReader): PasswordStatusResponse {
    var success: Boolean? = null
    var enabled: Boolean? = null
    var hint: String? = null
    var email: String? = null
    // These starting values never reach the object unread: if the key is absent its mask bit stays
    // set and the constructor's declared default is used instead, for example authVersion 1 rather
    // than 0.
    var hasBackup: Boolean? = false
    var authVersion: Int? = 0
    var salt: String? = null
    var backupVersion: Int? = 0
    var cloudPasswordMigration: Boolean? = false
    // All 32 bits start set, and each defaulted field clears the bit at its parameter position
    // once its key is read (hint 0x4 up to cloudPasswordMigration 0x100). Bits 0 and 1 belong to
    // success and enabled, which have no default, so they stay set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // success
          success = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
        }
        1 -> {
          // enabled
          enabled = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
              "enabled", reader)
        }
        2 -> {
          // hint
          hint = this.nullableStringAdapter.fromJson(reader)
          // An explicit JSON null still clears the bit, so the field takes null rather than its
          // default.
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          // email
          email = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          // hasBackup
          hasBackup = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasBackup",
              "hasBackup", reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          // authVersion
          authVersion = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authVersion",
              "authVersion", reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          // salt
          salt = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          // backupVersion
          backupVersion = this.intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("backupVersion", "backupVersion", reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
          // cloudPasswordMigration
          cloudPasswordMigration = this.booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("cloudPasswordMigration", "cloudPasswordMigration", reader)
          mask0 = mask0 and 0x00000100.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be skipped so the reader is left at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe03 means bits 2 through 8 were all cleared, so every defaulted key was present and
    // the !! casts hold. Example: {"success":true,"enabled":false,"hint":"x"} leaves mask0 at
    // 0xfffffffb, so it falls through to the reflective path.
    if (mask0 == 0xfffffe03.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return PasswordStatusResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        enabled = enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
        hint = hint,
        email = email,
        hasBackup = hasBackup!!,
        authVersion = authVersion!!,
        salt = salt,
        backupVersion = backupVersion!!,
        cloudPasswordMigration = cloudPasswordMigration!!,
      )
    }
    // The synthetic constructor takes the nine field types in primary-constructor order, then the
    // mask Int, then the marker.
    @Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
    val localConstructor: Constructor<PasswordStatusResponse> = this.constructorRef ?:
        PasswordStatusResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
        Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Set mask bits make the constructor replace the passed value with the declared default. In
    // the example above, email ends up null, hasBackup false, and authVersion and backupVersion 1.
    // The trailing null fills the marker parameter.
    return localConstructor.newInstance(
        success ?: throw Util.missingProperty("success", "success", reader),
        enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
        hint,
        email,
        hasBackup,
        authVersion,
        salt,
        backupVersion,
        cloudPasswordMigration,
        mask0,
        null
    )
  }

  /**
   * Writes every field in declaration order; a null hint, email or salt is written or dropped as
   * the writer's serializeNulls setting decides. Null input throws unless the adapter is wrapped
   * with nullSafe().
   */
  public override fun toJson(writer: JsonWriter, value_: PasswordStatusResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    this.booleanAdapter.toJson(writer, value_.success)
    writer.name("enabled")
    this.booleanAdapter.toJson(writer, value_.enabled)
    writer.name("hint")
    this.nullableStringAdapter.toJson(writer, value_.hint)
    writer.name("email")
    this.nullableStringAdapter.toJson(writer, value_.email)
    writer.name("hasBackup")
    this.booleanAdapter.toJson(writer, value_.hasBackup)
    writer.name("authVersion")
    this.intAdapter.toJson(writer, value_.authVersion)
    writer.name("salt")
    this.nullableStringAdapter.toJson(writer, value_.salt)
    writer.name("backupVersion")
    this.intAdapter.toJson(writer, value_.backupVersion)
    writer.name("cloudPasswordMigration")
    this.booleanAdapter.toJson(writer, value_.cloudPasswordMigration)
    writer.endObject()
  }
}
