package com.talririx.org.crypto

import java.security.MessageDigest

/**
 * Computes a stable, human-comparable fingerprint of an account's public
 * identity: the first 16 hex chars of SHA-256 over both public keys, split
 * into 4 groups of 4 separated by dashes and uppercased.
 */
object KeyFingerprint {

    fun compute(encPublicKeyBase64: String, sigPublicKeyBase64: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // The base64 strings themselves are hashed, not the decoded key bytes, so the same key in
        // a different base64 form gives a different fingerprint.
        val combined = (encPublicKeyBase64 + sigPublicKeyBase64).toByteArray(Charsets.UTF_8)
        val hash = digest.digest(combined)
        // Only 16 of the 64 hex chars are kept, i.e. 64 bits of the hash, e.g.
        // "ABCD-EF01-2345-6789" after grouping.
        val hex = hash.toHex().substring(0, 16)
        return hex.chunked(4).joinToString("-").uppercase()
    }
}
