package com.talririx.org.crypto

import android.util.Log
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.EncryptedPayloadDto
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.repository.KeysRepository
import javax.crypto.SecretKey
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * Единая точка шифрования текста и медиа для private- и group-чатов.
 * При недоступности ключей/участников бросает [SealException], если явно не разрешён
 * откат в открытый текст.
 *  - private / saved: общий с собеседником ключ, шифротекст рассылается на каждое устройство.
 *  - group: текст и медиа шифруются групповым ключом.
 */
@Singleton
class MessageSealer @Inject constructor(
    private val keysRepository: KeysRepository,
    private val tokenStorage: TokenStorage,
    private val userPreferences: UserPreferences
) {
    /** Отказ шифрования с причиной. */
    class SealException(val reason: Reason, message: String) : Exception(message)

    enum class Reason { NO_KEYS, NO_PEER, NO_DEVICES, NO_GROUP_KEY, NO_CHAT }

    sealed interface Sealed {
        data class Payloads(
            val payloads: List<EncryptedPayloadDto>,
            val ciphertext: String
        ) : Sealed
        data class GroupText(val ciphertext: String) : Sealed
        /** Открытый текст: чат без шифрования (reason = null) или откат при allowPlaintextFallback. */
        data class Plain(val text: String, val reason: Reason?) : Sealed
    }

    /**
     * Шифрует текст чата. При [allowPlaintextFallback] вместо [SealException]
     * возвращает открытый текст с причиной отказа.
     */
    suspend fun sealText(
        chat: ChatDto,
        plaintext: String,
        allowPlaintextFallback: Boolean = false
    ): Sealed {
        // Any type other than private or group, including unknown ones, is sent as plain text with
        // a null reason and never throws.
        if (chat.type != "private" && chat.type != "group") return Sealed.Plain(plaintext, null)

        // Every failure path goes through here, so without the fallback flag the caller always
        // gets SealException and never unencrypted text.
        fun fallback(reason: Reason, message: String): Sealed {
            if (!allowPlaintextFallback) throw SealException(reason, message)
            Log.w("Talririx", "sealText: отправляем ОТКРЫТЫМ ТЕКСТОМ ($reason)")
            return Sealed.Plain(plaintext, reason)
        }

        val myKeys = keysRepository.getMyKeys()
            ?: return fallback(Reason.NO_KEYS, "Ключи шифрования ещё не готовы")
        // An unreadable stored private key is reported as NO_KEYS, the same as keys that are
        // absent.
        val myPriv = try {
            KeyMaterial.importPrivateKey(myKeys.encPriv)
        } catch (_: Exception) {
            return fallback(Reason.NO_KEYS, "Не удалось прочитать наш приватный ключ")
        }
        // The signature field is always written as JSON null, so receivers get the same blob shape
        // in group and private chats.
        val blob = JSONObject().apply { put("text", plaintext); put("sig", JSONObject.NULL) }.toString()

        if (chat.type == "group") {
            val gk = groupKey(chat)
                ?: return fallback(Reason.NO_GROUP_KEY, "Групповой ключ недоступен")
            return Sealed.GroupText(GroupKeyManager.encryptText(blob, gk))
        }

        val myId = tokenStorage.getUserId()
            ?: return fallback(Reason.NO_KEYS, "Не удалось определить текущего пользователя")
        // Saved-чат без otherUserId: собеседник — мы сами.
        val peerId = chat.otherUserId ?: if (chat.isSaved) myId else null
            ?: return fallback(Reason.NO_PEER, "Не удалось определить собеседника")
        val peerKey = keysRepository.getPeerEncPublicKey(peerId)
            ?: return fallback(Reason.NO_PEER, "У собеседника нет опубликованного ключа")

        // One ciphertext is built from our private key and the peer public key and reused for
        // every device, so each payload carries identical bytes.
        val ciphertext = MessageCipher.encrypt(blob, myPriv, peerKey)
        // Устройства собеседника и наши собственные; для saved-чата (peerId==myId) — только наши.
        val deviceIds = keysRepository.getUserDeviceIds(peerId) +
            if (peerId == myId) emptyList() else keysRepository.getUserDeviceIds(myId)
        val uniqueDevices = deviceIds.distinct()
        if (uniqueDevices.isEmpty())
            return fallback(Reason.NO_DEVICES, "У собеседника нет зарегистрированных устройств")
        // Payloads holds one entry per unique device, e.g. two peer devices plus one of ours gives
        // three payloads, all with the same ciphertext.
        return Sealed.Payloads(uniqueDevices.map { EncryptedPayloadDto(it, ciphertext) }, ciphertext)
    }

    /**
     * Шифрует медиа чата. Возвращает (байты, зашифровано ли). При [allowPlaintextFallback]=false
     * НЕ отдаёт медиа открытыми байтами — бросает [SealException].
     */
    suspend fun sealMedia(
        chat: ChatDto,
        plainBytes: ByteArray,
        allowPlaintextFallback: Boolean = false
    ): Pair<ByteArray, Boolean> {
        if (chat.type != "private" && chat.type != "group") return plainBytes to false
        val key = mediaKey(chat)
            ?: run {
                // The reason is chosen by chat type only, because mediaKey returns null without
                // saying which step failed.
                val reason = if (chat.type == "group") Reason.NO_GROUP_KEY else Reason.NO_PEER
                if (!allowPlaintextFallback) throw SealException(
                    reason,
                    "Ключ шифрования для этого чата недоступен"
                )
                Log.w("Talririx", "sealMedia: загружаем НЕЗАШИФРОВАННЫМ ($reason)")
                return plainBytes to false
            }
        // The Boolean tells the caller whether the returned bytes are ciphertext; false covers
        // both unencrypted chat types and the fallback.
        return MediaCipher.encrypt(plainBytes, key) to true
    }

    /** Ключ для шифрования/расшифровки медиа чата: групповой или общий с собеседником.
     * [groupKeyVersion] — версия группового ключа; null — версия по умолчанию. */
    suspend fun mediaKey(chat: ChatDto, groupKeyVersion: Int? = null): SecretKey? {
        val myKeys = keysRepository.getMyKeys() ?: return null
        val myPriv = try { KeyMaterial.importPrivateKey(myKeys.encPriv) } catch (_: Exception) { return null }
        return if (chat.type == "group") {
            val deviceId = userPreferences.getOrCreateDeviceId()
            keysRepository.getGroupKey(chat, deviceId, myPriv, groupKeyVersion)
        } else {
            // takeIf keeps our own id only for a saved chat; otherwise the chain returns null and
            // the caller sees no key.
            val peerId = chat.otherUserId ?: tokenStorage.getUserId()?.takeIf { chat.isSaved } ?: return null
            val peerKey = keysRepository.getPeerEncPublicKey(peerId) ?: return null
            MessageCipher.deriveSharedKey(myPriv, peerKey)
        }
    }

    /**
     * Unlike mediaKey, this always asks for the default group key version.
     */
    private suspend fun groupKey(chat: ChatDto): SecretKey? {
        val myKeys = keysRepository.getMyKeys() ?: return null
        val myPriv = try { KeyMaterial.importPrivateKey(myKeys.encPriv) } catch (_: Exception) { return null }
        return keysRepository.getGroupKey(chat, userPreferences.getOrCreateDeviceId(), myPriv)
    }
}
