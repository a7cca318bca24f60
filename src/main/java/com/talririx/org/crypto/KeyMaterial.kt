package com.talririx.org.crypto

import java.security.KeyFactory
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec

/**
 * Imports keys from base64 strings into JCA key objects.
 * Lazily creates a shared KeyFactory instance for "EC".
 */
object KeyMaterial {
    
    /**
     * Created on first use, so a missing "EC" provider only surfaces at the first import.
     */
    private val ecKeyFactory: KeyFactory by lazy {
        KeyFactory.getInstance("EC")
    }
    
    /**
     * Imports a public key from SPKI (X.509 SubjectPublicKeyInfo) format, base64-encoded.
     */
    fun importPublicKey(base64Spki: String): PublicKey {
        val keyBytes = base64Spki.fromBase64()
        val keySpec = X509EncodedKeySpec(keyBytes)
        // Throws InvalidKeySpecException if the bytes are not a valid EC SubjectPublicKeyInfo,
        // including keys of another algorithm.
        return ecKeyFactory.generatePublic(keySpec)
    }
    
    /**
     * Imports a private key from PKCS#8 format, base64-encoded.
     */
    fun importPrivateKey(base64Pkcs8: String): PrivateKey {
        val keyBytes = base64Pkcs8.fromBase64()
        val keySpec = PKCS8EncodedKeySpec(keyBytes)
        // The input must be PKCS#8; a raw or SEC1-encoded EC private key is rejected here.
        return ecKeyFactory.generatePrivate(keySpec)
    }
}
