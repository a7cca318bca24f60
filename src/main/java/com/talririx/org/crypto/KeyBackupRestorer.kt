package com.talririx.org.crypto

import android.util.Log
import org.json.JSONObject
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts the [StoredKeys] backup blob.
 *
 *   - PBKDF2-SHA-256 with 100,000 iterations and 256 bits of derived key
 *   - AES-256-GCM with a 12-byte IV and the JSON payload as ciphertext
 *   - the wire format is `base64( salt(16) || iv(12) || ciphertext+tag(rest) )`
 *   - the JSON payload matches [StoredKeys] (encPriv, encPub, sigPriv, sigPub)
 *
 * If the password is wrong, AES-GCM tag verification fails inside [Cipher.doFinal]
 * and a [javax.crypto.AEADBadTagException] is thrown — it is surfaced as an
 * [IllegalStateException].
 */
object KeyBackupRestorer {
    private const val SALT_SIZE = 16
    private const val IV_SIZE = 12
    private const val PBKDF2_ITERATIONS = 100_000
    private const val AES_KEY_BITS = 256
    private const val GCM_TAG_BITS = 128

    // Stage-by-stage trace; intentionally a no-op.
    private fun trace(message: String) {}

    /**
     * Decrypts the backup and returns the four base64-encoded key halves as
     * [StoredKeys]. Throws on:
     *   - bad base64 input
     *   - too short to contain salt+iv+ciphertext
     *   - AES-GCM auth failure (wrong password or corrupted blob)
     *   - JSON payload missing one of the four required fields
     *
     * @param encryptedKeyBackupBase64 The base64-encoded backup blob.
     * @param password The user-entered password.
     */
    fun restore(encryptedKeyBackupBase64: String, password: String): StoredKeys {
        trace("🔑 Restore: base64Len=${encryptedKeyBackupBase64.length}")

        val combined = try {
            encryptedKeyBackupBase64.fromBase64()
        } catch (e: Exception) {
            Log.e("Talririx", "🔑 fromBase64 FAILED: ${e::class.simpleName}", e)
            throw IllegalStateException("Base64 decode failed: ${e.message}", e)
        }
        trace("🔑 Raw bytes: ${combined.size} (salt=$SALT_SIZE, iv=$IV_SIZE, ct=${combined.size - SALT_SIZE - IV_SIZE})")
        // The check is strict, so a blob holding only salt and IV with no ciphertext is rejected;
        // a GCM tag alone still passes here and fails later in decryption.
        require(combined.size > SALT_SIZE + IV_SIZE) {
            "Backup too short: ${combined.size} bytes"
        }

        // Offsets follow the wire format: bytes 0..15 are salt, 16..27 are the IV, and everything
        // from 28 on is ciphertext plus the 16-byte tag.
        val salt = combined.copyOfRange(0, SALT_SIZE)
        val iv = combined.copyOfRange(SALT_SIZE, SALT_SIZE + IV_SIZE)
        val ciphertext = combined.copyOfRange(SALT_SIZE + IV_SIZE, combined.size)

        // The key depends on both the password and the stored salt, so the same password gives a
        // different key for every backup.
        val aesKey: SecretKey = try {
            deriveAesKey(password, salt)
        } catch (e: Exception) {
            Log.e("Talririx", "🔑 deriveAesKey FAILED: ${e::class.simpleName}", e)
            throw IllegalStateException("PBKDF2 failed: ${e.message}", e)
        }
        trace("🔑 AES key derived")

        // A wrong password does not show up until here, because PBKDF2 succeeds for any input and
        // only the GCM tag check can reject it.
        val plaintext = try {
            aesGcmDecrypt(ciphertext, aesKey, iv)
        } catch (e: Exception) {
            // This log records only the exception class, never the password or key material.
            Log.e("Talririx", "🔑 aesGcmDecrypt FAILED: ${e::class.simpleName} — most likely WRONG PASSWORD or CORRUPTED BACKUP", e)
            throw IllegalStateException("AES-GCM decrypt failed (wrong password?): ${e::class.simpleName}", e)
        }
        trace("🔑 Decrypted ${plaintext.size} bytes")

        val json = String(plaintext, Charsets.UTF_8)
        trace("🔑 JSON parse start (len=${json.length})")
        // Malformed JSON and missing fields throw JSONException straight to the caller; they are
        // not wrapped in IllegalStateException like the earlier stages.
        val obj = JSONObject(json)
        trace("🔑 JSON parsed, extracting keys")
        return StoredKeys(
            encPriv = obj.getString("encPriv"),
            encPub = obj.getString("encPub"),
            sigPriv = obj.getString("sigPriv"),
            sigPub = obj.getString("sigPub")
        )
    }

    private fun deriveAesKey(password: String, salt: ByteArray): SecretKey {
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        // Key length is given in bits: 256 gives 32 key bytes, which selects AES-256.
        val spec = PBEKeySpec(password.toCharArray(), salt, PBKDF2_ITERATIONS, AES_KEY_BITS)
        val keyBytes = factory.generateSecret(spec).encoded
        return SecretKeySpec(keyBytes, "AES")
    }

    private fun aesGcmDecrypt(ciphertext: ByteArray, key: SecretKey, iv: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // GCM_TAG_BITS must match the tag length used when the backup was written, or every
        // restore fails authentication.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
        return cipher.doFinal(ciphertext)
    }
}
