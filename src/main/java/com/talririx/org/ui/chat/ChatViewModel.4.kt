/*
 * Loads and keeps one chat's message list for the screen, and listens to socket events for that
 * chat. Loading shows the locally cached messages first, then fetches from the server, decrypts
 * them, merges them with the cache and writes the merged list back to the cache. Socket listeners
 * update pinned-message and scheduled-call flows independently of loading.
 */
package com.talririx.org.ui.chat

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.api.dto.ScheduledCallDto
import com.talririx.org.data.repository.ChatRepository
import com.talririx.org.data.repository.KeysRepository
import com.talririx.org.data.repository.MessageListCacheRepository
import com.talririx.org.data.repository.MessageRepository
import com.talririx.org.data.socket.SocketEvent
import com.talririx.org.data.socket.SocketManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

class ChatViewModel(
    private val messageRepository: MessageRepository,
    private val keysRepository: KeysRepository,
    private val socketManager: SocketManager,
    private val chatRepository: ChatRepository,
    private val messageListCacheRepository: MessageListCacheRepository,
    val chatId: String,
    private val peerUserId: String?,
    val currentUserId: String?
) : ViewModel() {

    private var groupChatDto: com.talririx.org.data.api.dto.ChatDto? = null

    /**
     * Starts as Loading and is replaced by Success or Error in loadInitial.
     */
    private val _uiState = MutableStateFlow<ChatUiState>(ChatUiState.Loading)

    private val _groupParticipantsCount = MutableStateFlow(0)

    private val _isSaved = MutableStateFlow(false)
    val isSaved: StateFlow<Boolean> = _isSaved

    /**
     * Holds the latest scheduled call received over the socket and stays null until such an event
     * arrives.
     */
    private val _scheduledCall = MutableStateFlow<com.talririx.org.data.api.dto.ScheduledCallDto?>(null)

    /**
     * Listens for pinned-message updates over the socket.
     */
    private fun observePinnedUpdates() {
        // The collection runs until viewModelScope is cancelled.
        viewModelScope.launch {
            socketManager.events
                .filterIsInstance<SocketEvent.PinnedUpdated>()
                .collect { _pinnedUpdated.emit(Unit) }
        }
    }

    /**
     * Listens for scheduled call updates over the socket.
     */
    private fun observeScheduledCallUpdates() {
        viewModelScope.launch {
            // Each event overwrites the previous value, so an event carrying null clears it.
            socketManager.events
                .filterIsInstance<SocketEvent.ScheduledCallUpdated>()
                .collect { event -> _scheduledCall.value = event.scheduledCall }
        }
    }

    private fun loadInitial() {
        // Read once into a local so that every null check below sees the same value.
        val currentUserId = currentUserId
        viewModelScope.launch {
            runCatching {
                // Without a user id the cache is neither read nor written, so the screen waits for
                // the network.
                val cachedMessages = if (currentUserId != null) {
                    messageListCacheRepository.loadLatest(currentUserId, chatId)
                } else {
                    emptyList()
                }
                if (cachedMessages.isNotEmpty()) {
                    // Cached messages are shown at once, and hasMore is assumed true until the
                    // server reports its own value.
                    _uiState.value = ChatUiState.Success(cachedMessages, hasMore = true)
                    checkPendingHighlight(cachedMessages, hasMore = true)
                }

                val apiResponse = messageRepository.getMessages(chatId)
                val freshMessages = decryptAll(apiResponse.messages)
                val messages = if (cachedMessages.isEmpty()) {
                    freshMessages
                } else {
                    mergeMessagesById(cachedMessages, freshMessages)
                }
                _uiState.value = ChatUiState.Success(messages, apiResponse.hasMore)
                checkPendingHighlight(messages, apiResponse.hasMore)

                // Orders by createdAt, or by the id where createdAt is blank, and then by id, so a
                // message with an empty createdAt and id "m5" sorts as "m5".
                val mergedForCache = messages.sortedWith(
                    compareBy<MessageDto> { it.createdAt.ifBlank { it.id } }.thenBy { it.id }
                )
                if (currentUserId != null) {
                    messageListCacheRepository.upsertAll(currentUserId, chatId, mergedForCache)
                }
            }.onFailure { throwable ->
                if (_uiState.value !is ChatUiState.Success) {
                    // The error only replaces a non-Success state, so a failure after the cached
                    // or fresh list was shown leaves that list on screen with no error state.
                    _uiState.value = ChatUiState.Error(
                        throwable.message ?: "Failed to load messages"
                    )
                }
            }
        }
    }

}
