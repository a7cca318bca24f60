package com.talririx.org.crypto

import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature

// Маленькая EC подпись обычного текста сообщения.
//
// Важный нюанс Java api:
// - SHA256withECDSA ждёт подпись в DER формате
// - SHA256withECDSAinP1363Format принимает подпись в простом r||s формате (64 байта для p256)
//
// Подпись возвращается в base64.
object MessageSigner {

    /**
     * The P1363 variant takes and returns raw r||s signatures (64 bytes for P-256), not DER.
     */
    private const val ALGORITHM = "SHA256withECDSAinP1363Format"

    fun sign(text: String, privateKey: PrivateKey): String {
        val signer = Signature.getInstance(ALGORITHM)
        signer.initSign(privateKey)
        signer.update(text.toByteArray(Charsets.UTF_8))
        return signer.sign().toBase64()
    }

    /**
     * Any failure, including bad base64 or a malformed signature, yields false instead of
     * throwing.
     */
    fun verify(text: String, signatureB64: String, publicKey: PublicKey): Boolean {
        return try {
            val verifier = Signature.getInstance(ALGORITHM)
            verifier.initVerify(publicKey)
            verifier.update(text.toByteArray(Charsets.UTF_8))
            verifier.verify(signatureB64.fromBase64())
        } catch (_: Exception) {
            false
        }
    }
}
