/*
 * Derives two independent keys from a password and hex salt, using PBKDF2 followed by HKDF, and
 * uses the backup key to seal or open a versioned AES-GCM blob holding the four StoredKeys
 * strings. A caller makes a salt once with newSalt, then calls derive with the same password and
 * salt to get the same keys again. sealBackup needs that backup key and salt. openBackup needs
 * only the key and blob. versionOf tells the v2 layout apart from anything else.
 */
package com.talririx.org.crypto

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * Переносимая копия ключей по паролю. «Пароль → две независимые ключевые строки»
 * через HKDF из PBKDF2: auth-ключ (hex) и ключ шифрования бэкапа.
 *
 * Формат и параметры:
 *   PBKDF2(SHA-256, 600k, dkLen 64) → HKDF(SHA-256, salt=salt, info="chatapp-auth-v2"/
 *   "chatapp-backup-v2", 32). AES-GCM: [0x02][16 salt][12 iv][ct+tag] → base64.
 */
object CloudPassword {

    /** 0x02: ключи из пароля. */
    const val BACKUP_VERSION_V2: Byte = 0x02

    /**
     * Each derive runs this many PBKDF2 rounds, so it is costly and blocks the calling thread
     * while it runs.
     */
    private const val PBKDF2_ITERATIONS = 600_000
    private const val SALT_SIZE = 16
    private const val IV_SIZE = 12
    private const val GCM_TAG_BITS = 128
    private const val INFO_AUTH = "chatapp-auth-v2"
    private const val INFO_BACKUP = "chatapp-backup-v2"

    /** Итог вывода ключей из пароля. */
    data class CloudKeys(
        /** Hex, 64 символа. */
        val authKeyHex: String,
        /** AES-256 для шифрования/расшифровки бэкапа. */
        val backupKey: SecretKey,
    )

    /** Свежая случайная соль (32 hex-символа). */
    fun newSalt(): String {
        /**
         * 16 random bytes become 32 lowercase hex characters, the form derive and sealBackup
         * accept.
         */
        val bytes = ByteArray(SALT_SIZE).also { SecureRandom().nextBytes(it) }
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /** Вывести два ключевых материала из пароля и hex-соли (детерминированно). */
    fun derive(password: String, saltHex: String): CloudKeys {
        val salt = hexToBytes(saltHex)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        // 512 bits is 64 bytes of master material. The same salt is reused as the HKDF salt.
        val master = factory
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, PBKDF2_ITERATIONS, 512))
            .encoded
        val prk = hkdfExtract(salt, master)
        // Only the info string differs between the two expansions, which is what makes the keys
        // independent. Changing either string changes every derived key, and existing backups can
        // then no longer be opened.
        val auth = hkdfExpand(prk, INFO_AUTH.toByteArray(), 32)
        val backup = hkdfExpand(prk, INFO_BACKUP.toByteArray(), 32)
        return CloudKeys(
            authKeyHex = auth.joinToString("") { "%02x".format(it) },
            backupKey = SecretKeySpec(backup, "AES"),
        )
    }

    /** Зашифровать бэкап v2 под backupKey. */
    fun sealBackup(backupKey: SecretKey, saltHex: String, keys: StoredKeys): String {
        val salt = hexToBytes(saltHex)
        // The blob layout reserves exactly 16 salt bytes, so the salt hex must be 32 characters.
        require(salt.size == SALT_SIZE) { "Неверная длина соли" }
        val json = JSONObject().apply {
            put("encPriv", keys.encPriv)
            put("encPub", keys.encPub)
            put("sigPriv", keys.sigPriv)
            put("sigPub", keys.sigPub)
        }.toString()

        // A fresh IV on each seal means sealing the same keys twice gives different blobs.
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, backupKey, GCMParameterSpec(GCM_TAG_BITS, iv))
        val ct = cipher.doFinal(json.toByteArray(Charsets.UTF_8)) // ciphertext + tag

        // [0x02][16 salt][12 iv][ct+tag]
        val out = ByteArray(1 + SALT_SIZE + IV_SIZE + ct.size)
        // Example: 200 bytes of JSON give 216 bytes of ciphertext with the 16-byte tag, so
        // 1+16+12+216 = 245 bytes before base64.
        out[0] = BACKUP_VERSION_V2
        System.arraycopy(salt, 0, out, 1, SALT_SIZE)
        System.arraycopy(iv, 0, out, 1 + SALT_SIZE, IV_SIZE)
        System.arraycopy(ct, 0, out, 1 + SALT_SIZE + IV_SIZE, ct.size)
        return out.toBase64()
    }

    /** Расшифровать бэкап v2 под backupKey. Бросает при ошибке auth-тега (неверный пароль/битый). */
    fun openBackup(backupKey: SecretKey, backupBase64: String): StoredKeys {
        val data = backupBase64.fromBase64()
        // This only requires more than 29 bytes. Anything too short to hold the 16-byte tag is
        // rejected later by doFinal.
        require(data.size > 1 + SALT_SIZE + IV_SIZE) { "Копия повреждена" }
        require(data[0] == BACKUP_VERSION_V2) { "Не копия v2" }

        // The IV is at bytes 17–28, and the salt at 1–16 is skipped because the key was already
        // derived from it.
        val iv = data.copyOfRange(1 + SALT_SIZE, 1 + SALT_SIZE + IV_SIZE)
        val ct = data.copyOfRange(1 + SALT_SIZE + IV_SIZE, data.size)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, backupKey, GCMParameterSpec(GCM_TAG_BITS, iv))
        val pt = cipher.doFinal(ct) // бросит AEADBadTagException при неверном пароле/битых данных
        // If any of the four fields is missing, getString throws.
        val json = JSONObject(String(pt, Charsets.UTF_8))
        return StoredKeys(
            encPriv = json.getString("encPriv"),
            encPub = json.getString("encPub"),
            sigPriv = json.getString("sigPriv"),
            sigPub = json.getString("sigPub"),
        )
    }

    /** Версия бэкапа по первому байту декодированных данных: 2 — из пароля, иначе 1. */
    fun versionOf(backupBase64: String): Int = try {
        // A decode error, an empty result or any other first byte all count as version 1.
        val d = backupBase64.fromBase64()
        if (d.isNotEmpty() && d[0] == BACKUP_VERSION_V2) 2 else 1
    } catch (e: Exception) {
        1
    }

    // ── HKDF-SHA256 вручную (RFC 5869) ────────────────────────────────────────────

    private fun hkdfExtract(salt: ByteArray, ikm: ByteArray): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(if (salt.isEmpty()) ByteArray(32) else salt, "HmacSHA256"))
        return mac.doFinal(ikm)
    }

    private fun hkdfExpand(prk: ByteArray, info: ByteArray, length: Int): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(prk, "HmacSHA256"))
        val out = ByteArray(length)
        var t = ByteArray(0)
        var written = 0
        var counter = 1
        // Each block is HMAC(prk, previous block, info, counter), chained from an empty start. For
        // 32 bytes the loop runs once, because HmacSHA256 gives 32 bytes per block.
        while (written < length) {
            mac.reset()
            mac.update(t)
            mac.update(info)
            mac.update(counter.toByte())
            t = mac.doFinal()
            val n = minOf(t.size, length - written)
            System.arraycopy(t, 0, out, written, n)
            written += n
            counter++
        }
        return out
    }

    private fun hexToBytes(hex: String): ByteArray {
        // Each pair of characters becomes one byte, high digit first: "a1" gives 0xA1.
        require(hex.length % 2 == 0) { "hex нечётной длины" }
        return ByteArray(hex.length / 2) { i ->
            ((Character.digit(hex[i * 2], 16) shl 4) + Character.digit(hex[i * 2 + 1], 16)).toByte()
        }
    }
}
