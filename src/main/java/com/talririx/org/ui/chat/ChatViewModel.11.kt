/*
 * Keeps chat-screen state for an Android ViewModel in Kotlin flows: pinned messages, the message
 * being edited, video thumbnails, the group chat and overall UI state. Each private mutable flow
 * that has a public counterpart is exposed as a read-only StateFlow.
 */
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
        /**
         * Outside code can read the group chat, but only this class can replace it; it starts as
         * null.
         */
        private set

    private val _uiState: MutableStateFlow<ChatUiState>

    // Video first-frame thumbnails, keyed by full URL.
    private val _videoThumbs: MutableStateFlow<Map<String, Bitmap>>

    private val _pinnedMessages = MutableStateFlow<List<MessageDto>>(emptyList())
    /**
     * Same flow typed as read-only, so observers collect updates without being able to emit; it
     * starts as an empty list.
     */
    val pinnedMessages: StateFlow<List<MessageDto>> = _pinnedMessages

    private val _editingMessage = MutableStateFlow<MessageDto?>(null)
    /**
     * Starts as null, so observers see no message until one is set.
     */
    val editingMessage: StateFlow<MessageDto?> = _editingMessage

}
