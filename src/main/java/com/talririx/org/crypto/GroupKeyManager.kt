package com.talririx.org.crypto

import java.security.PrivateKey
import java.security.PublicKey
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Групповой ключ чата: AES-256, общий для участников.
 *
 * Раздача: hex ключа шифруется для каждого устройства через [MessageCipher]
 * (ECDH(наш приватный, публичный устройства) → AES-GCM, hex). Тексты группы —
 * AES-GCM групповым ключом: [ IV (12) ][ ciphertext + tag ] → base64.
 */
object GroupKeyManager {

    /** Устройство-получатель ключа и его публичный ключ шифрования. */
    class WrapTarget(val deviceId: String, val publicKey: PublicKey)

    /** Ключ, завёрнутый для одного устройства; отправитель нужен получателю для ECDH. */
    data class WrappedKey(
        val deviceId: String,
        val wrappedByUserId: String,
        val wrappedByDeviceId: String,
        val encryptedKey: String,
    )

    fun generateGroupKey(): SecretKey =
        KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()

    fun exportRawHex(key: SecretKey): String = key.encoded.toHex()

    fun wrapForDevices(
        groupKeyHexStr: String,
        myEncPriv: PrivateKey,
        myUserId: String,
        myDeviceId: String,
        targetDevices: List<WrapTarget>,
    ): List<WrappedKey> = targetDevices.map { target ->
        WrappedKey(
            deviceId = target.deviceId,
            wrappedByUserId = myUserId,
            wrappedByDeviceId = myDeviceId,
            encryptedKey = MessageCipher.encrypt(groupKeyHexStr, myEncPriv, target.publicKey),
        )
    }

    /** Разворачивает ключ, завёрнутый для нас устройством с ключом [senderEncPub]. */
    fun unwrap(wrapped: String, myEncPriv: PrivateKey, senderEncPub: PublicKey): SecretKey =
        SecretKeySpec(MessageCipher.decrypt(wrapped, myEncPriv, senderEncPub).hexToBytes(), "AES")

    fun encryptText(plaintextJson: String, key: SecretKey): String =
        MediaCipher.encrypt(plaintextJson.toByteArray(Charsets.UTF_8), key).toBase64()

    fun decryptText(ciphertext: String, key: SecretKey): String =
        String(MediaCipher.decrypt(ciphertext.fromBase64(), key), Charsets.UTF_8)
}
