/*
 * Holds the chat screen's state and turns encrypted server messages into readable text, then
 * listens for read events from the socket. decryptAll is the entry point: it picks the group
 * branch when a group chat is set, or else decrypts each text message with one peer key, which it
 * checks against the first message and reloads once if that check fails. Failed or doubtful
 * results are not thrown; the message's text is replaced by a placeholder or flagged with
 * wrongKey, so the list always keeps its length and order.
 */
package com.talririx.org.ui.chat

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.ChatReadBus
import com.talririx.org.crypto.MessageCipher
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.MediaDto
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.repository.KeysRepository
import com.talririx.org.data.repository.MessageRepository
import com.talririx.org.data.socket.SocketEvent
import com.talririx.org.data.socket.SocketManager
import java.security.PrivateKey
import java.security.PublicKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ChatViewModel(
    val chatId: String,
    private val peerUserId: String?,
    private val currentUserId: String?,
    private val messageRepository: MessageRepository,
    private val keysRepository: KeysRepository,
    private val socketManager: SocketManager,
    private val chatReadBus: ChatReadBus
) : ViewModel() {

    companion object

    /**
     * The screen state begins as Loading before any messages are decrypted.
     */
    private val _uiState = MutableStateFlow<ChatUiState>(ChatUiState.Loading)

    /**
     * Filled lazily by decryptAllGroup and kept across calls, so the own-key lookup happens again
     * only while it is still null.
     */
    private var myEncPublicKey: PublicKey? = null
    /**
     * When non-null, decryptAll sends every list to decryptAllGroup instead of using the single
     * peer key.
     */
    private var groupChatDto: ChatDto? = null

    /** Расшифровывает список сообщений на Dispatchers.Default */
    private suspend fun decryptAll(messages: List<MessageDto>): List<MessageDto> {
        // Without the private key or the current user id, the list is returned unchanged, still
        // encrypted, rather than marked as failed.
        val myPriv = getMyEncPrivateKey() ?: return messages
        val myId = currentUserId ?: return messages

        // Группа — отдельная ветка
        val groupChat = groupChatDto
        if (groupChat != null) {
            return decryptAllGroup(messages, groupChat, myPriv)
        }

        // A null peer id falls back to the user's own id, so a chat without a peer is decrypted
        // against the user's own key.
        val initialPeerId = peerUserId ?: myId
        if (initialPeerId.isBlank()) return messages

        // Первый кандидат — peer-ключ из KeysRepository
        var peerPub: PublicKey = try {
            // Any exception or a null key ends decryption here, and the messages come back
            // untouched.
            keysRepository.getPeerEncPublicKey(initialPeerId)
        } catch (e: Exception) {
            null
        } ?: return messages

        // Получаем первое текстовое сообщение для пробы
        val firstText = messages.firstOrNull { it.encrypted && it.type == "text" && it.text.isNotBlank() }

        // Пробуем расшифровать первое сообщение; при неудаче — принудительный refetch
        if (firstText != null) {
            // Only the first encrypted, non-blank text message is tried, so a key that fails on
            // later messages alone is not reloaded.
            val probeResult = runCatching { MessageCipher.decrypt(firstText.text, myPriv, peerPub) }
            if (probeResult.isFailure) {
                Log.i("Talririx", "Ключ собеседника не подошёл — перезапрашиваем")
                val refreshed = try {
                    // The true argument asks the repository for a fresh key instead of a cached
                    // one; if that fails or returns null, the old key is kept.
                    keysRepository.getPeerEncPublicKey(initialPeerId, true)
                } catch (e: Exception) {
                    null
                }
                peerPub = refreshed ?: peerPub
            }
        }

        // Decryption runs on the Default dispatcher so that cipher work stays off the caller's
        // thread.
        return withContext(Dispatchers.Default) {
            messages.map { m ->
                if (!m.encrypted || m.type != "text" || m.text.isNullOrBlank()) return@map m
                try {
                    val plaintext = com.talririx.org.crypto.MessageCipher.decrypt(m.text, myPriv, peerPub)
                    val display = extractTextFromPayload(plaintext)
                    val stillEncrypted = looksEncrypted(display)
                    // Decryption can succeed and still give text that looks encrypted; such
                    // messages are shown but flagged with wrongKey.
                    m.copy(text = display, wrongKey = stillEncrypted)
                } catch (e: Exception) {
                    // The exception is dropped, and the message gets a placeholder text and the
                    // wrongKey flag.
                    m.copy(text = "[Зашифрованное]", wrongKey = true)
                }
            }
        }
    }

    // In group chats use group sender-key for new messages; old messages still decrypted via legacy peer-wise.
    private suspend fun decryptAllGroup(
        messages: List<com.talririx.org.data.api.dto.MessageDto>,
        groupChat: com.talririx.org.data.api.dto.ChatDto,
        myPriv: java.security.PrivateKey
    ): List<com.talririx.org.data.api.dto.MessageDto> {
        val myDeviceId = getMyDeviceId()
        // If getMyKeys returns null, the field stays null and the user's own legacy messages then
        // get the error text.
        if (myEncPublicKey == null) myEncPublicKey = keysRepository.getMyKeys()?.let {
            com.talririx.org.crypto.KeyMaterial.importPublicKey(it.encPub)
        }

        return withContext(Dispatchers.Default) {
            messages.map { m ->
                if (!m.encrypted) return@map m
                if (m.type != "text") return@map m

                // A null text becomes an empty string and is trimmed before the encrypted-looking
                // check.
                val rawText = (m.text ?: "").trim()
                val isEncryptedText = looksEncrypted(rawText)

                // Если после сервера пришёл уже plaintext/json — не пытаемся decrypt
                if (!isEncryptedText) {
                    // Text that does not look encrypted is passed through payload extraction and
                    // is never sent to a cipher.
                    val extracted = extractTextFromPayload(rawText)
                    val looksEnc = looksEncrypted(extracted)
                    return@map m.copy(
                        text = extracted,
                        wrongKey = looksEnc  // если всё ещё похоже на base64 — пометили
                    )
                }

                // 1) Новый формат: группа через senderKey
                if (m.senderKeyId != null && m.senderDeviceId != null) {
                    // The sender key is found by chat id, sender user id and sender device id, so
                    // each device of a sender has its own key.
                    val senderKey = keysRepository.getGroupSenderPublicKey(
                        chatId = groupChat.id,
                        senderUserId = m.from.id,
                        senderDeviceId = m.senderDeviceId
                    )

                    if (senderKey == null) {
                        // A missing sender key and a failed group decrypt both give the same error
                        // text.
                        return@map m.copy(text = "[Ошибка дешифровки]", wrongKey = true)
                    }

                    val plaintext = runCatching {
                        com.talririx.org.crypto.GroupMessageCipher.decrypt(rawText, senderKey)
                    }.getOrNull() ?: return@map m.copy(text = "[Ошибка дешифровки]", wrongKey = true)

                    val display = extractTextFromPayload(plaintext)

                    // ✅ Если decrypt дал plaintext, НО пришёл JSON и распарсился — ок.
                    // Если после распарсивания снова “похоже на base64” — значит сервер отдал мусор/ciphertext.
                    val looksEnc = looksEncrypted(display)
                    return@map m.copy(
                        text = display,
                        wrongKey = looksEnc
                    )
                }

                // 2) Старое (legacy): peer-wise
                val senderId = m.from.id
                // The user's own messages are decrypted against myEncPublicKey, our own public key
                // from the stored keys. Without stored keys it is null and they get the error text.
                val theirEncKey = if (senderId == currentUserId) myEncPublicKey
                else try {
                    // Errors while fetching a key become null and lead to the error text below.
                    keysRepository.getPeerEncPublicKey(senderId)
                } catch (e: Exception) {
                    null
                }

                if (theirEncKey == null) {
                    return@map m.copy(text = "[Ошибка дешифровки]", wrongKey = true)
                }

                val plaintext = runCatching {
                    com.talririx.org.crypto.MessageCipher.decrypt(rawText, myPriv, theirEncKey)
                }.getOrNull() ?: return@map m.copy(text = "[Зашифрованное]", wrongKey = true)

                val display = extractTextFromPayload(plaintext)
                val looksEnc = looksEncrypted(display)
                m.copy(
                    text = display,
                    wrongKey = looksEnc,
                )
            }
        }
    }

    // Слушаем события прочтения из сокета
    private fun observeReadStatuses() {
        // The collection lives in viewModelScope, so it is cancelled when the ViewModel is
        // cleared; every MessageRead event is passed to handleReadEvent in arrival order.
        viewModelScope.launch {
            socketManager.events
                .filterIsInstance<SocketEvent.MessageRead>()
                .collect { event -> handleReadEvent(event) }
        }
    }

}
