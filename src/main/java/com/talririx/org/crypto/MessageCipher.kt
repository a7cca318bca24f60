package com.talririx.org.crypto

import org.json.JSONObject
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Message-level encryption/decryption using ECDH key agreement + AES-256-GCM.
 * 
 * Wire format:
 *   iv (12 bytes) || ciphertext+tag
 * Encoded as one continuous hex string.
 */
object MessageCipher {
    
    private const val GCM_TAG_BITS = 128
    private const val IV_SIZE = 12
    private val secureRandom = SecureRandom()
    
    /**
     * Encrypts a text message to another user using ECDH key agreement.
     */
    @Throws(Exception::class)
    fun encrypt(plaintext: String, myPrivateKey: PrivateKey, theirPublicKey: PublicKey): String {
        // Both sides derive the same key from their own private key and the other's public key, so
        // no key travels with the message.
        val sharedSecret = deriveSharedKey(myPrivateKey, theirPublicKey)
        
        // Generate random IV
        val iv = ByteArray(IV_SIZE)
        // IV uniqueness matters especially here, because the ECDH key is the same for every
        // message between the same two users.
        secureRandom.nextBytes(iv)
        
        // Encrypt
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val spec = GCMParameterSpec(GCM_TAG_BITS, iv)
        cipher.init(Cipher.ENCRYPT_MODE, sharedSecret, spec)
        val ciphertext = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))
        
        // Concatenate iv + ciphertext+tag and encode as hex.
        val result = iv + ciphertext
        // Hex doubles the size: a 5-byte message becomes (12 + 5 + 16) * 2 = 66 chars.
        return result.toHex()
    }
    
    /**
     * Decrypts a message from another user using ECDH key agreement.
     */
    @Throws(Exception::class)
    fun decrypt(hexPayload: String, myPrivateKey: PrivateKey, theirPublicKey: PublicKey): String {
        // This checks only that the IV fits, 24 hex chars; a payload without the 32 hex chars of
        // tag still fails in doFinal.
        require(hexPayload.length >= IV_SIZE * 2) { "Payload too short" }

        // Derive shared secret (same as sender computed)
        val sharedSecret = deriveSharedKey(myPrivateKey, theirPublicKey)
        
        // Split IV and ciphertext
        val combined = hexPayload.hexToBytes()
        val iv = combined.copyOfRange(0, IV_SIZE)
        val ciphertext = combined.copyOfRange(IV_SIZE, combined.size)
        
        // Decrypt
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val spec = GCMParameterSpec(GCM_TAG_BITS, iv)
        cipher.init(Cipher.DECRYPT_MODE, sharedSecret, spec)
        return String(cipher.doFinal(ciphertext), Charsets.UTF_8)
    }

    /**
     * Normalizes decrypted payloads so both plain text and structured message
     * payloads (JSON with a "text" field) are displayed consistently.
     */
    fun extractTextFromPayload(plaintext: String): String {
        val payload = plaintext.trim()
        // This is a cheap pre-filter; text that merely starts with "{" but is not JSON falls
        // through to the catch and is returned unchanged.
        if (!payload.startsWith("{") || !payload.contains("\"text\"")) {
            return plaintext
        }

        return try {
            // The original untrimmed text is returned when "text" is absent.
            JSONObject(payload).optString("text", plaintext)
        } catch (_: Exception) {
            plaintext
        }
    }
    
    /**
     * Derives a shared symmetric key using ECDH key agreement.
     */
    internal fun deriveSharedKey(myPriv: PrivateKey, theirPub: PublicKey): SecretKey {
        val keyAgreement = javax.crypto.KeyAgreement.getInstance("ECDH")
        keyAgreement.init(myPriv)
        keyAgreement.doPhase(theirPub, true)
        // The raw ECDH output becomes the AES key directly, with no KDF, so its length sets the
        // AES key size, e.g. 32 bytes on P-256 gives AES-256.
        val sharedSecret = keyAgreement.generateSecret()
        return SecretKeySpec(sharedSecret, "AES")
    }
}
