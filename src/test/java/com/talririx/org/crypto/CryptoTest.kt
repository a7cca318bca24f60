/*
 * Tests the crypto helpers directly, without the app's graph. MessageCipher is checked between
 * freshly generated P-256 key pairs, along with the payload text extractor. CloudPassword's salted
 * derivation and backup sealing are covered too. KeyBackupRestorer is checked on a v1 backup built
 * by v1Backup at the bottom of the file. Robolectric with the plain Application supplies the
 * Android org.json classes without starting the app.
 */
package com.talririx.org.crypto

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.spec.ECGenParameterSpec
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CryptoTest {

    /**
     * A new secp256r1 pair on each call, so every party in a test has its own keys.
     */
    private fun ecPair() = KeyPairGenerator.getInstance("EC")
        .apply { initialize(ECGenParameterSpec("secp256r1")) }
        .generateKeyPair()

    /**
     * The values need no real key material; the backup tests only compare these four strings.
     */
    private val keys = StoredKeys(encPriv = "ep", encPub = "eP", sigPriv = "sp", sigPub = "sP")

    @Test
    fun messageSealedForOnePeerOpensOnlyWithTheRightPair() {
        val alice = ecPair()
        val bob = ecPair()
        val payload = MessageCipher.encrypt("привет", alice.private, bob.public)

        assertEquals("привет", MessageCipher.decrypt(payload, bob.private, alice.public))
        assertThrows(Exception::class.java) {
            // An unrelated third private key must fail to open the payload; any exception is
            // accepted.
            MessageCipher.decrypt(payload, ecPair().private, alice.public)
        }
        assertThrows(IllegalArgumentException::class.java) {
            // A hex string that is no sealed payload must be rejected with
            // IllegalArgumentException specifically.
            MessageCipher.decrypt("00ff", bob.private, alice.public)
        }
    }

    @Test
    fun structuredPayloadShowsItsText() {
        assertEquals("hi", MessageCipher.extractTextFromPayload("""{"text":"hi","replyTo":"m1"}"""))
        // Text that is not JSON comes back unchanged, even when it contains the word text.
        assertEquals("{not json \"text\"", MessageCipher.extractTextFromPayload("{not json \"text\""))
    }

    @Test
    fun cloudBackupOpensWithTheRightPasswordOnly() {
        val salt = CloudPassword.newSalt()
        val right = CloudPassword.derive("correct horse", salt)
        val sealed = CloudPassword.sealBackup(right.backupKey, salt, keys)

        // Backups sealed now report version 2.
        assertEquals(2, CloudPassword.versionOf(sealed))
        assertEquals(keys, CloudPassword.openBackup(CloudPassword.derive("correct horse", salt).backupKey, sealed))
        // The same salt with a different password gives a different auth key.
        assertNotEquals(right.authKeyHex, CloudPassword.derive("wrong", salt).authKeyHex)
        assertThrows(Exception::class.java) {
            CloudPassword.openBackup(CloudPassword.derive("wrong", salt).backupKey, sealed)
        }
        assertThrows(IllegalArgumentException::class.java) {
            // The salt "abcd" is refused before anything is sealed.
            CloudPassword.sealBackup(right.backupKey, "abcd", keys)
        }
    }

    @Test
    fun v1BackupIsRestoredAndRefusedWithAWrongPassword() {
        val json = JSONObject(mapOf("encPriv" to "ep", "encPub" to "eP", "sigPriv" to "sp", "sigPub" to "sP")).toString()
        // The same four fields as keys, encrypted under pw1 in the old layout.
        val backup = v1Backup("pw1", json)

        assertEquals(keys, KeyBackupRestorer.restore(backup, "pw1"))
        // A wrong password surfaces as IllegalStateException, not as the cipher's own error type.
        assertThrows(IllegalStateException::class.java) { KeyBackupRestorer.restore(backup, "pw2") }
        assertThrows(IllegalArgumentException::class.java) {
            // 28 zero bytes are exactly salt(16) plus iv(12) with no ciphertext or tag, so the
            // restorer must reject them as malformed.
            KeyBackupRestorer.restore(ByteArray(28).toBase64(), "pw1")
        }
    }
}

/** A v1 backup as older clients wrote it: salt(16) | iv(12) | AES-GCM(JSON), PBKDF2-SHA256 100k. */
internal fun v1Backup(password: String, json: String, salt: ByteArray = ByteArray(16).also(SecureRandom()::nextBytes)): String {
    // A 12-byte IV, matching the 128-bit-tag GCM parameters below.
    val iv = ByteArray(12).also(SecureRandom()::nextBytes)
    // The key is 256 bits from 100000 PBKDF2 rounds over the password and salt.
    val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        .generateSecret(PBEKeySpec(password.toCharArray(), salt, 100_000, 256)).encoded
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
    // Salt, then IV, then the ciphertext, which doFinal returns with the 16-byte tag at its end;
    // the whole is Base64-encoded.
    return (salt + iv + cipher.doFinal(json.toByteArray())).toBase64()
}
