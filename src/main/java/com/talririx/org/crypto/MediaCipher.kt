package com.talririx.org.crypto

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Encrypts/decrypts media bytes with a shared AES key.
 *
 * Wire format: [ IV (12 bytes) ][ AES-256-GCM ciphertext + tag ]
 */
object MediaCipher {

    private const val IV_LENGTH = 12
    private const val GCM_TAG_BITS = 128
    private val secureRandom = SecureRandom()

    /**
     * Encrypts raw media bytes with the shared key.
     *
     * @param plainBytes  Raw file bytes.
     * @param sharedKey   Shared AES key.
     * @return            [ IV (12) ] + [ ciphertext + GCM tag ]
     */
    fun encrypt(plainBytes: ByteArray, sharedKey: SecretKey): ByteArray {
        // A fresh random IV on every call is required, because reusing an IV with the same GCM key
        // breaks both confidentiality and authenticity.
        val iv = ByteArray(IV_LENGTH).also { secureRandom.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, sharedKey, GCMParameterSpec(GCM_TAG_BITS, iv))
        val ciphertext = cipher.doFinal(plainBytes)
        // The IV is prepended so decrypt can recover it; output is always 12 + plaintext length +
        // 16 bytes.
        return iv + ciphertext
    }

    /**
     * Decrypts media bytes.
     *
     * @param encryptedBytes  [ IV (12) ] + [ ciphertext + GCM tag ]
     * @param sharedKey       Shared AES key.
     * @return                Raw file bytes
     */
    fun decrypt(encryptedBytes: ByteArray, sharedKey: SecretKey): ByteArray {
        // Only the IV length is checked; input of 13 to 27 bytes passes but is too short for the
        // 16-byte tag and fails in doFinal.
        require(encryptedBytes.size > IV_LENGTH) {
            "Encrypted data too short: ${encryptedBytes.size} bytes (need >$IV_LENGTH)"
        }
        val iv = encryptedBytes.copyOfRange(0, IV_LENGTH)
        val ciphertext = encryptedBytes.copyOfRange(IV_LENGTH, encryptedBytes.size)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, sharedKey, GCMParameterSpec(GCM_TAG_BITS, iv))
        return cipher.doFinal(ciphertext)
    }

    /**
     * Determines whether raw bytes are an image by magic header.
     */
    fun isPlainImage(bytes: ByteArray): Boolean {
        // Only two bytes are compared, so this matches on prefix alone and can report true for
        // non-image data starting with the same pair.
        if (bytes.size < 4) return false
        val b0 = bytes[0].toInt() and 0xFF
        val b1 = bytes[1].toInt() and 0xFF
        return (b0 == 0x89 && b1 == 0x50) ||   // PNG
               (b0 == 0xFF && b1 == 0xD8) ||   // JPEG
               (b0 == 0x47 && b1 == 0x49) ||   // GIF
               (b0 == 0x52 && b1 == 0x49)      // WEBP/RIFF
    }
}
