/*
 * Holds the screen state for one chat, identified by the navigation argument read at construction,
 * and exposes it as read-only flows. Video thumbnails, player state and toast messages each sit in
 * a private mutable flow with a public read-only view, so only this class can change them.
 */
package com.talririx.org.ui.chat

import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.media.FileDownloader
import com.talririx.org.data.repository.MessageRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ChatViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val messageRepository: MessageRepository,
    private val fileDownloader: FileDownloader,
) : ViewModel() {

    /**
     * Throws IllegalStateException while the ViewModel is being created if the saved state has no
     * chatId entry.
     */
    val chatId: String = checkNotNull(savedStateHandle["chatId"])

    /**
     * Stays null until this class sets it, and callers can only read it.
     */
    var groupChatDto: ChatDto? = null
        private set
    private val _uiState = MutableStateFlow<ChatUiState>(ChatUiState.Loading)

    // ── Кэш thumbnails для видео ──────────────────────────────────────────────
    private val _videoThumbs        = MutableStateFlow<Map<String, Bitmap>>(emptyMap())
    val cryptoPeerId: StateFlow<String> = MutableStateFlow("")
    val videoThumbs: StateFlow<Map<String, Bitmap>> = _videoThumbs

    // ── Состояние плеера ──────────────────────────────────────────────────────
    private val _videoPlayerState = MutableStateFlow(VideoPlayerState())
    /**
     * It has no replay or buffer, so a toast emitted while nothing is collecting is lost rather
     * than delivered later.
     */
    private val _toastEvents = MutableSharedFlow<String>()

    // ── Видео: полноэкранный плеер ────────────────────────────────────────────

    val videoPlayerState: StateFlow<VideoPlayerState> = _videoPlayerState

    val toastEvents: SharedFlow<String> = _toastEvents
}
