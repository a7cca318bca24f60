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
     * An empty chatId means no socket event matches, so incoming messages and typing events are
     * ignored.
     */
    val chatId: String = savedStateHandle["chatId"] ?: ""

    private var pendingHighlightMessageId: String? = savedStateHandle["highlightMessageId"]
    private val _scrollToMessageEvents = Channel<String>(Channel.BUFFERED)

    private val _uiState = MutableStateFlow<ChatUiState>(ChatUiState.Loading)

    // ── Voice playback ──────────────────────────
    private val _voicePlaybackState = MutableStateFlow(VoicePlaybackState())
    val voicePlaybackState: StateFlow<VoicePlaybackState> = _voicePlaybackState.asStateFlow()

    // Локальный MediaPlayer для voice
    private var voiceMediaPlayer: MediaPlayer? = null
    private var voiceProgressJob: Job? = null

    private val videoNoteExoPlayerLazy: Lazy<ExoPlayer> = lazy {
        ExoPlayer.Builder(appContext).build()
    }

    private val _toastEvents = MutableSharedFlow<String>(extraBufferCapacity = 1)

    // ── Typing indicator ────────────────────────────────────────────────
    private var typingJob: Job? = null
    private var typingActive = false

    // Ищет ожидающее подсветки сообщение среди загруженных; если его нет, подгружает историю дальше
    private fun checkPendingHighlight(messages: List<MessageDto>, hasMore: Boolean) {
        // Only one highlight target is kept at a time. It is cleared once it is found or once
        // history runs out, so later pages never scroll or toast again.
        val targetId = pendingHighlightMessageId ?: return
        if (messages.any { it.id == targetId }) {
            pendingHighlightMessageId = null
            viewModelScope.launch { _scrollToMessageEvents.send(targetId) }
            return
        }
        if (hasMore) {
            // This triggers another page load. The loop relies on the paging code calling this
            // method again with the larger list, until the id appears or hasMore is false.
            loadMore()
        } else {
            pendingHighlightMessageId = null
            viewModelScope.launch { _toastEvents.emit("Сообщение не найдено в истории") }
        }
    }

    private fun observeIncomingMessages() {
        viewModelScope.launch {
            socketManager.events
                .filterIsInstance<SocketEvent.MessageReceived>()
                .collect { event ->
                    val xMsg = event.message
                    if (xMsg.chatId != chatId) return@collect
                    // Events for other chats arrive on the same socket stream and are dropped
                    // above.
                    messagePagingManager.append(xMsg)
                }
        }
    }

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

    private fun updateTypingState(isTyping: Boolean) {
        // Typing events that arrive before the chat has loaded are discarded rather than queued.
        val s = _uiState.value as? ChatUiState.Success ?: return
        if (s.isPeerTyping != isTyping) {
            _uiState.value = s.copy(isPeerTyping = isTyping)
        }
    }

    fun onUserTyping() {
        // typing start is sent once per burst. Each keystroke only pushes the stop timer back.
        if (!typingActive) {
            typingActive = true
            socketManager.emitTypingStart(chatId)
        }
        typingJob?.cancel()
        typingJob = viewModelScope.launch {
            // Typing stop is sent 2000 ms after the last keystroke. For example, keys at 0 and
            // 1500 ms send a stop at 3500 ms.
            delay(2000)
            if (typingActive) {
                typingActive = false
                socketManager.emitTypingStop(chatId)
            }
        }
    }

    private fun stopTypingNow() {
        typingJob?.cancel()
        if (typingActive) {
            typingActive = false
            socketManager.emitTypingStop(chatId)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Peers are told typing stopped before the ViewModel goes away, so their indicator does
        // not stay on.
        stopTypingNow()
        stopVoicePlayback()
        // Video note player
        if (videoNoteExoPlayerLazy.isInitialized()) {
            try { videoNoteExoPlayerLazy.value.release() } catch (_: Exception) {}
        }
    }

    // ── Voice message playback ──────────

    /**
     * Toggle play/pause для голосового сообщения.
     * - Если то же сообщение уже играет → pause/resume (без перекачки).
     * - Если другое сообщение → stop предыдущее, play новое.
     * - Файл скачивается через FileDownloader (с расшифровкой, если media.encrypted) → MediaPlayer.
     */
    fun toggleVoicePlayback(message: MessageDto) {
        val media = message.media ?: return
        val current = _voicePlaybackState.value
        // Tapping the message that is already active pauses or resumes the existing player.
        // Nothing is downloaded again.
        if (current.playingMessageId == message.id) {
            val mp = voiceMediaPlayer
            if (mp != null) {
                if (mp.isPlaying) {
                    mp.pause()
                    _voicePlaybackState.value = current.copy(isPlaying = false)
                } else {
                    mp.start()
                    _voicePlaybackState.value = current.copy(isPlaying = true)
                    startVoiceProgressTicker()
                }
                return
            }
        }
        // The previous player is released and any video note is closed before loading, so only one
        // clip plays at a time.
        stopVoicePlayback()
        dismissVideoNote()

        val fullUrl = media.url.toFullUrl() ?: return
        // Falls back to voice.webm when the server sends no filename. A trailing .enc is stripped
        // so the saved file keeps its real media extension.
        val originalName = (media.filename ?: "voice.webm").removeSuffix(".enc")
        // Loading state is published before the download starts, so the UI can show a spinner for
        // this message while the coroutine runs.
        _voicePlaybackState.value = VoicePlaybackState(
            playingMessageId = message.id,
            isLoading = true,
        )
        viewModelScope.launch {
            try {
                val uri = fileDownloader.downloadAndDecrypt(
                    fullUrl = fullUrl,
                    peerAccountId = if (media.encrypted) cryptoPeerId.value else null,
                    originalFilename = originalName,
                    group = if (media.encrypted) groupChatDto else null,
                    groupKeyVersion = message.groupKeyVersion,
                )
                val mp = MediaPlayer()
                mp.setDataSource(appContext, uri)
                // When playback ends naturally the ticker stops and the state resets to idle. The
                // MediaPlayer itself is kept until stopVoicePlayback or a new message releases it.
                mp.setOnCompletionListener {
                    voiceProgressJob?.cancel()
                    _voicePlaybackState.value = VoicePlaybackState() // reset
                }
                // prepare() is synchronous, so the file must already be local. downloadAndDecrypt
                // returns a local uri.
                mp.prepare()
                mp.start()
                // The player is stored only after it starts successfully. If setup throws, the
                // catch resets the state and no player field is left set.
                voiceMediaPlayer = mp
                _voicePlaybackState.value = VoicePlaybackState(
                    playingMessageId = message.id,
                    isPlaying = true,
                    isLoading = false,
                    durationMs = mp.duration,
                )
                startVoiceProgressTicker()
            } catch (e: Exception) {
                android.util.Log.e("Talririx", "🎤 toggleVoicePlayback failed", e)
                // Any download, decrypt or player failure returns the UI to idle instead of
                // leaving a stuck loading indicator.
                _voicePlaybackState.value = VoicePlaybackState()
            }
        }
    }

    fun seekVoice(positionMs: Int) {
        val mp = voiceMediaPlayer ?: return
        // Position is written to state at once, so the seek bar does not jump back before the next
        // tick.
        mp.seekTo(positionMs)
        _voicePlaybackState.value = _voicePlaybackState.value.copy(positionMs = positionMs)
    }

    fun stopVoicePlayback() {
        voiceProgressJob?.cancel()
        voiceProgressJob = null
        voiceMediaPlayer?.let {
            try { it.release() } catch (_: Exception) {}
        }
        voiceMediaPlayer = null
        _voicePlaybackState.value = VoicePlaybackState()
    }

}
