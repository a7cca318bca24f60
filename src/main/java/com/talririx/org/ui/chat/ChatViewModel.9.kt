/*
 * Keeps screen state for one chat id: a private UI state flow that starts in Loading, and a group
 * chat value that outside code can read but not set.
 */
package com.talririx.org.ui.chat

import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.repository.MessageRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ChatViewModel(
    private val messageRepository: MessageRepository,
    val chatId: String,
) : ViewModel() {

    private val _uiState = MutableStateFlow<ChatUiState>(ChatUiState.Loading)
    /**
     * Stays null until this class assigns it, so readers must handle null.
     */
    var groupChatDto: ChatDto? = null
        private set

}
