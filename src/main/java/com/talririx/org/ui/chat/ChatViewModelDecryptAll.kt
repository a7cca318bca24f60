/*
 * Maps each message to a copy whose text is decrypted with my private key and the peer public key
 * held in the Ref, then separately decrypts the quoted reply text. A successfully decrypted main
 * text is cached under the message id and chat id. On any exception the cached text for that id is
 * used if present, otherwise the message is passed on unchanged. Reply text is only read from the
 * cache, by the reply's own id, and never written to it.
 */
package com.talririx.org.ui.chat

import android.util.Log

import com.talririx.org.crypto.MessageCipher
import com.talririx.org.data.api.dto.MessageDto

import java.security.PrivateKey
import java.security.PublicKey

import kotlin.jvm.internal.Ref

internal suspend fun ChatViewModel.decryptAllMessages(
    messages: List<MessageDto>,
    myPriv: PrivateKey,
    peerPub: Ref.ObjectRef<PublicKey>,
): List<MessageDto> {
    return messages.map { msg ->
        // 1) Decrypt the message's own text, falling back to the cached plaintext on failure
        val decryptedMsg = if (msg.encrypted && msg.type == "text" && msg.text.isNotBlank()) {
            try {
                // The peer key is read from the Ref for each message, so whatever the Ref holds at
                // that moment is used.
                val payload = MessageCipher.decrypt(msg.text, myPriv, peerPub.element)
                val text = extractTextFromPayload(payload)
                decryptedCacheRepository.cacheText(msg.id, chatId, text)
                // Clearing encrypted means a second pass over the result skips this message,
                // because the branch requires encrypted to be true.
                msg.copy(text = text, encrypted = false)
            } catch (e: Exception) {
                Log.w("Talririx", "Decrypt failed for ${msg.id}: ${e.message}")
                val cached = decryptedCacheRepository.getCachedText(msg.id)
                // With no cache entry the message keeps its ciphertext and its encrypted flag.
                if (cached != null) msg.copy(text = cached, encrypted = false) else msg
            }
        } else msg

        // 2) Decrypt replyTo.text if it looks encrypted
        val decrypted = decryptedMsg
        val rt = decrypted.replyTo
        if (rt != null) {
            Log.i("Talririx", "🔁 ReplyTo found in ${decrypted.id}: type=${rt.type}, textLen=${rt.text.length}, looksEnc=${looksEncrypted(rt.text)}")
            // Replies carry no encrypted flag here, so the looksEncrypted heuristic alone decides
            // whether to try.
            if (rt.text.isNotBlank() && looksEncrypted(rt.text)) {
                try {
                    val payload = MessageCipher.decrypt(rt.text, myPriv, peerPub.element)
                    val text = extractTextFromPayload(payload)
                    Log.i("Talririx", "🔁 ReplyTo decrypted: '${text.take(40)}'")
                    decrypted.copy(replyTo = rt.copy(text = text))
                } catch (e: Exception) {
                    Log.w("Talririx", "🔁 ReplyTo decrypt FAILED for ${decrypted.id}: ${e.message}")
                    val cached = decryptedCacheRepository.getCachedText(rt.id)
                    if (cached != null) decrypted.copy(replyTo = rt.copy(text = cached)) else decrypted
                }
            } else decrypted
        } else decrypted
    }
}
