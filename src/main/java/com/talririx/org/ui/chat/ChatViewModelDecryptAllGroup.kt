/*
 * Decrypts group text messages, fetching a group key per message by its groupKeyVersion. Successes
 * are cached by message id and chat id. Failures fall back to cached text. Quoted replies are not
 * touched.
 */
package com.talririx.org.ui.chat

import android.util.Log

import com.talririx.org.crypto.GroupKeyManager
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.MessageDto

import java.security.PrivateKey

internal suspend fun ChatViewModel.decryptAllGroupMessages(
    messages: List<MessageDto>,
    chat: ChatDto,
    myDeviceId: String,
    myPriv: PrivateKey,
): List<MessageDto> {
    return messages.map { msg ->
        if (msg.encrypted && msg.type == "text" && msg.text.isNotBlank()) {
            try {
                val version = msg.groupKeyVersion
                // Looking up by each message's own version lets messages encrypted under different
                // key versions decrypt in the same list.
                val key = keysRepository.getGroupKey(chat, myDeviceId, myPriv, version)
                // Without a group key the message is left as it is
                if (key == null) msg
                else {
                    val payload = GroupKeyManager.decryptText(msg.text, key)
                    val text = extractTextFromPayload(payload)
                    // chatId comes from the view model, not from the chat argument.
                    decryptedCacheRepository.cacheText(msg.id, chatId, text)
                    msg.copy(text = text, encrypted = false)
                }
            } catch (e: Exception) {
                Log.w("Talririx", "Group decrypt failed for ${msg.id}: ${e.message}")
                val cached = decryptedCacheRepository.getCachedText(msg.id)
                // An exception from the key lookup also lands here and uses the cached text.
                if (cached != null) msg.copy(text = cached, encrypted = false) else msg
            }
        } else msg
    }
}
