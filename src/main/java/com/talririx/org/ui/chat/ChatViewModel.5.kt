/*
 * Chat-screen state holder that reads the chat id and an optional message id to highlight from
 * saved navigation state, then follows socket events for that chat. Incoming messages are filtered
 * by chat id and appended to the paging manager, while typing start and stop events drive
 * updateTypingState. Both observers collect socketManager.events separately in viewModelScope, so
 * both stop when the ViewModel is cleared.
 */
package com.talririx.org.ui.chat

import android.content.Context
import android.media.MediaPlayer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.exoplayer.ExoPlayer
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.media.FileDownloader
import com.talririx.org.data.socket.SocketEvent
import com.talririx.org.data.socket.SocketManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

@HiltViewModel
class ChatViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val socketManager: SocketManager,
    private val fileDownloader: FileDownloader,
    @ApplicationContext private val appContext: Context,
) : ViewModel() {

    /**
     * Falls back to an empty string when the key is absent, so the chat-id checks below then match
     * only events that carry an empty chat id.
     */
    val chatId: String = savedStateHandle["chatId"] ?: ""

    /**
     * Null when no "highlightMessageId" was passed.
     */
    private var pendingHighlightMessageId: String? = savedStateHandle["highlightMessageId"]
    /**
     * Buffered, so a send suspends only once the buffer is full, and each id reaches just one
     * receiver.
     */
    private val _scrollToMessageEvents = Channel<String>(Channel.BUFFERED)

    /**
     * Starts in Loading until other state is published.
     */
    private val _uiState = MutableStateFlow<ChatUiState>(ChatUiState.Loading)

    // ── Voice playback ──────────────────────────
    private val _voicePlaybackState = MutableStateFlow(VoicePlaybackState())
    val voicePlaybackState: StateFlow<VoicePlaybackState> = _voicePlaybackState.asStateFlow()

    // Локальный MediaPlayer для voice
    private var voiceMediaPlayer: MediaPlayer? = null
    private var voiceProgressJob: Job? = null

    /**
     * Built on first access to value, using the application context rather than a screen context.
     */
    private val videoNoteExoPlayerLazy: Lazy<ExoPlayer> = lazy {
        ExoPlayer.Builder(appContext).build()
    }

    // ── Typing indicator ────────────────────────────────────────────────
    private var typingJob: Job? = null
    private var typingActive = false

    /**
     * Only MessageReceived events reach the collector.
     */
    private fun observeIncomingMessages() {
        viewModelScope.launch {
            socketManager.events
                .filterIsInstance<SocketEvent.MessageReceived>()
                .collect { event ->
                    val xMsg = event.message
                    // return@collect skips just this event, and collection goes on.
                    if (xMsg.chatId != chatId) return@collect
                    messagePagingManager.append(xMsg)
                }
        }
    }

    /**
     * Both the X-prefixed and plain typing events map to the same state change, and any other
     * event is ignored.
     */
    private fun observeTyping() {
        viewModelScope.launch {
            socketManager.events.collect { event ->
                when (event) {
                    is SocketEvent.XTypingStart -> if (event.chatId == chatId) updateTypingState(true)
                    is SocketEvent.XTypingStop  -> if (event.chatId == chatId) updateTypingState(false)
                    is SocketEvent.TypingStart  -> if (event.chatId == chatId) updateTypingState(true)
                    is SocketEvent.TypingStop   -> if (event.chatId == chatId) updateTypingState(false)
                    else -> Unit
                }
            }
        }
    }

}
