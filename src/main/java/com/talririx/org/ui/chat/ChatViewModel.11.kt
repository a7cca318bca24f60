package com.talririx.org.ui.chat

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.media.FileDownloader
import com.talririx.org.data.repository.DecryptedCacheRepository
import com.talririx.org.data.repository.MessageListCacheRepository
import com.talririx.org.data.repository.MessageRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ChatViewModel(
    private val messageRepository: MessageRepository,
    private val fileDownloader: FileDownloader,
    private val decryptedCacheRepository: DecryptedCacheRepository,
    private val messageListCacheRepository: MessageListCacheRepository,
) : ViewModel() {

    private val currentUserId: String?
    var groupChatDto: ChatDto? = null
        private set

    private val _uiState: MutableStateFlow<ChatUiState>

    // Video first-frame thumbnails, keyed by full URL.
    private val _videoThumbs: MutableStateFlow<Map<String, Bitmap>>

    private val _pinnedMessages = MutableStateFlow<List<MessageDto>>(emptyList())
    val pinnedMessages: StateFlow<List<MessageDto>> = _pinnedMessages

    private val _editingMessage = MutableStateFlow<MessageDto?>(null)
    val editingMessage: StateFlow<MessageDto?> = _editingMessage

    fun toggleReaction(message: MessageDto, emoji: String) {
        viewModelScope.launch {
            try {
                val updated = messageRepository.toggleReaction(message.id, emoji)

                android.util.Log.i("Talririx", "✅ Reaction toggled: $emoji on ${message.id}, total=${updated.size}")
                // If the screen is no longer in the Success state, the server change stands but
                // the UI is left untouched.
                val current = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = current.copy(
                    messages = current.messages.map { if (it.id == message.id) it.copy(reactions = updated) else it }
                )
            } catch (e: Exception) {
                android.util.Log.e("Talririx", "Toggle reaction failed: ${e.message}", e)
            }
        }
    }

    fun deleteMessage(message: MessageDto, forEveryone: Boolean) {
        viewModelScope.launch {
            try {
                messageRepository.deleteMessage(message.id, forEveryone)

                android.util.Log.i("Talririx", "🗑 Message deleted: ${message.id}, forEveryone=$forEveryone")
                // Remove from UI
                val current = _uiState.value as? ChatUiState.Success ?: return@launch
                // The row is removed from the UI before local cleanup runs, so a failure while
                // forgetting files still leaves the message hidden.
                _uiState.value = current.copy(messages = current.messages.filter { it.id != message.id })
                // Wipe the local decrypted files and thumbnails so they
                // don't orphan in the cache once the server row is gone.
                forgetMessageLocally(message)
            } catch (e: Exception) {
                android.util.Log.e("Talririx", "Delete message failed: ${e.message}", e)
            }
        }
    }

    /**
     * Drop local artifacts for the given message: the decrypted cache
     * entries and decrypted files for its attachment URLs, any in-memory
     * video thumbnail and the cached message-list row.
     */
    private suspend fun forgetMessageLocally(message: MessageDto?) {
        if (message == null) return
        val messageId = message.id ?: return
        // Build the set of full URLs this message's attachments live at.
        val urls = buildList {
            message.media?.url?.let { add(it) }
            message.mediaFiles.forEach { add(it.url) }
        }.mapNotNull { raw ->
            raw.toFullUrl()
        }
        decryptedCacheRepository.forgetMessage(messageId, urls)
        for (url in urls) fileDownloader.forgetDecryptedFiles(url)
        _videoThumbs.value = _videoThumbs.value - urls.toSet()
        // With no current user id, the cached message-list row is left in place.
        currentUserId?.let { messageListCacheRepository.remove(it, messageId) }
    }

    /**
     * Picks the pinned message to show for the current viewport: the pinned
     * message closest above (or at) the first visible message, otherwise the
     * earliest loaded pinned message below it. Returns its index in the
     * pinned list, or 0 if none is loaded.
     */
    fun pickPinnedIndexForViewport(allMessages: List<MessageDto>, firstVisibleMessageIndex: Int): Int {
        val pinned = _pinnedMessages.value
        if (pinned.isEmpty()) return 0
        // Pins whose message is not in the loaded list are dropped, so the returned index always
        // refers back to a position in the full pinned list.
        val located = pinned.mapIndexedNotNull { pinIndex, pin ->
            val messageIndex = allMessages.indexOfFirst { it.id == pin.id }
            if (messageIndex >= 0) Triple(pinIndex, pin, messageIndex) else null
        }
        if (located.isEmpty()) return 0
        // Pinned messages at or above the viewport win, and the one nearest the first visible row
        // is chosen; pins below it are used only when none sit above. Example: pins at message
        // indices 2, 8 and 15 with first visible 10 picks 8; with first visible 1 it picks 2.
        val atOrAbove = located.filter { it.third <= firstVisibleMessageIndex }
        return if (atOrAbove.isNotEmpty()) {
            atOrAbove.maxBy { it.third }.first
        } else {
            located.minBy { it.third }.first
        }
    }

    fun startEdit(message: MessageDto) {
        // Only the sender's own text messages can be edited.
        if (message.sender?.id != currentUserId) return
        if (message.type != "text") return
        _editingMessage.value = message
        // Editing and replying are exclusive; starting an edit clears any pending reply.
        cancelReply()
    }

    fun cancelEdit() {
        _editingMessage.value = null
    }

    fun saveEdit(newText: String) {
        val msg = _editingMessage.value ?: return
        // Blank text leaves edit mode active and sends nothing.
        if (newText.isBlank()) return
        viewModelScope.launch {
            try {
                val edited = messageRepository.editMessage(msg.id, newText, cryptoPeerId.value, groupChatDto)

                android.util.Log.i("Talririx", "✏️ Message edited: ${msg.id}, newText='${newText.take(30)}...'")
                val current = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = current.copy(
                    messages = current.messages.map {
                        // The local copy shows the plaintext the user typed, trimmed, with
                        // encryption fields cleared, rather than whatever text the server returned
                        // for the edited message.
                        if (it.id == msg.id) edited.copy(text = newText.trim(), isEncrypted = false, ciphertext = null) else it
                    }
                )
                // Edit mode is cleared only on success, so a failed save keeps the draft open for
                // another try.
                _editingMessage.value = null
            } catch (e: Exception) {
                android.util.Log.e("Talririx", "Edit message failed: ${e.message}", e)
            }
        }
    }

}
