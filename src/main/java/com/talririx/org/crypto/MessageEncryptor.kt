package com.talririx.org.crypto

import android.util.Log
import com.talririx.org.data.api.dto.EncryptedPayloadDto
import com.talririx.org.data.repository.KeysRepository
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * Шифрует одно сообщение под набор recipient-устройств.
 *
 * payloads[] = для каждого устройства собеседника и своих устройств один объект
 * с одинаковым e2e-ciphertext.
 */
@Singleton
class MessageEncryptor @Inject constructor(
    private val keysRepository: KeysRepository,
) {

    /**
     * @param myUserId — свой uid (sender). Если `myUserId == peerUserId` (DM с самим собой),
     * список своих devices повторно не запрашивается, чтобы не дублировать payloads.
     */
    suspend fun encryptForChat(
        plaintext: String,
        peerUserId: String,
        myUserId: String,
        forceRefreshDeviceIds: Boolean = false,
    ): EncryptResult? {
        // Without our stored keys nothing can be encrypted, so the whole send is abandoned with
        // null rather than an exception.
        val myKeys = keysRepository.getMyKeys() ?: return null

        // A corrupt or unreadable private key is logged and turned into null, so callers only have
        // to handle one failure shape.
        val myEncPriv = try {
            KeyMaterial.importPrivateKey(myKeys.encPriv)
        } catch (e: Exception) {
            Log.e("Talririx", "Не удалось импортировать наш приватный ключ", e)
            return null
        }

        val peerPub = keysRepository.getPeerEncPublicKey(peerUserId) ?: return null
        // The signature field is written as an explicit JSON null, so the inner object always
        // carries both "text" and "sig" keys.
        val innerJson = JSONObject().apply {
            put("text", plaintext)
            put("sig", JSONObject.NULL)
        }.toString()
        // One ciphertext is computed for the pair (our private key, peer public key) and reused
        // for every device below.
        val ciphertext = MessageCipher.encrypt(innerJson, myEncPriv, peerPub)

        // Получаем devices обоих участников (peer + self).
        val peerDevices = keysRepository.getUserDeviceIds(peerUserId, forceRefreshDeviceIds)
        // In a chat with oneself the peer list already holds our devices, so fetching them again
        // would only add duplicates.
        val mySelfDevices = if (myUserId == peerUserId) emptyList()
            else keysRepository.getUserDeviceIds(myUserId, forceRefreshDeviceIds)

        // distinct() keeps one payload per device even if a device id appears in both lists.
        val allDevices = (peerDevices + mySelfDevices).distinct()
        if (allDevices.isEmpty()) {
            Log.w("Talririx", "Нет devices у участников чата — payloads будут пустые")
            return null
        }

        val payloads = allDevices.map { devId ->
            EncryptedPayloadDto(deviceId = devId, text = ciphertext)
        }
        return EncryptResult(payloads, ciphertext)
    }
}
