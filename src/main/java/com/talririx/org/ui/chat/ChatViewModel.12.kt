/*
 * Holds chat screen state: the chat identifier taken from saved navigation state, and pinned
 * messages published as a read-only flow backed by a privately updated mutable flow.
 */
package com.talririx.org.ui.chat

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.repository.MessageRepository
import com.talririx.org.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ChatViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val messageRepository: MessageRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    // ── Pinned Messages ───────────────────────────────────────────────────────
    private val _pinnedMessages = MutableStateFlow<List<MessageDto>>(emptyList())
    /**
     * Starts as an empty list, so collectors see no pinned messages until the private flow is set.
     */
    val pinnedMessages: StateFlow<List<MessageDto>> = _pinnedMessages.asStateFlow()

    /**
     * Read once at construction; if "chatId" is absent, requireNotNull throws and the view model
     * is never created.
     */
    val chatId: String = requireNotNull(savedStateHandle["chatId"])

    companion object
}
