/*
 * Holds a chat screen's state for the chat named by the saved "chatId" argument, backed by a
 * message repository and a file downloader.
 */
package com.talririx.org.ui.chat

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.repository.MessageRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ChatViewModel(
    private val messageRepository: MessageRepository,
    private val fileDownloader: com.talririx.org.data.media.FileDownloader,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * checkNotNull throws IllegalStateException when the key is absent, so the view model cannot
     * be built without a chat id.
     */
    val chatId: String = checkNotNull(savedStateHandle["chatId"]) { "chatId is required" }

    // ── UI state

    private val _uiState = MutableStateFlow<ChatUiState>(ChatUiState.Loading)

    // Video player state
    private val _videoPlayerState = MutableStateFlow(VideoPlayerState())
    /**
     * With no replay, a message emitted while nothing collects is lost.
     */
    private val _toastEvents = MutableSharedFlow<String>()

}
