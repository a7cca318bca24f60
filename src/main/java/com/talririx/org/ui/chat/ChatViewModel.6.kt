package com.talririx.org.ui.chat

import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.dto.MessageDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ChatViewModel : ViewModel() {

    /* -------------------------------------------------
     * Voice playback (MediaPlayer + 200 ms progress ticker)
     * ------------------------------------------------- */
    private val _voicePlaybackState = MutableStateFlow(VoicePlaybackState())
    private var voiceMediaPlayer: MediaPlayer? = null
    private var voiceProgressJob: Job? = null

    private fun startVoiceProgressTicker() {
        // Restarting cancels the previous ticker so two loops never write the position
        // concurrently.
        voiceProgressJob?.cancel()
        voiceProgressJob = viewModelScope.launch {
            while (true) {
                delay(200)
                // The loop ends on its own once the voice player is released to null; while paused
                // it keeps ticking but leaves the position untouched.
                val mp = voiceMediaPlayer ?: break
                if (mp.isPlaying) {
                    _voicePlaybackState.value = _voicePlaybackState.value.copy(
                        currentPositionMs = mp.currentPosition
                    )
                }
            }
        }
    }

    /* -------------------------------------------------
     * Video note playback (ExoPlayer + auto-advance)
     * ------------------------------------------------- */
    private val _videoNotePlaybackState = MutableStateFlow(VideoNotePlaybackState())
    val videoNotePlaybackState: StateFlow<VideoNotePlaybackState> = _videoNotePlaybackState.asStateFlow()

    val videoNoteExoPlayer: ExoPlayer by lazy {
        ExoPlayer.Builder(get()).build().apply {
            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    if (state == Player.STATE_ENDED) {
                        playNextVideoNoteOrStop()
                    }
                }
            })
        }
    }

    fun playVideoNote(message: MessageDto) {
        val current = _videoNotePlaybackState.value
        // Tapping the note already selected toggles pause/resume on the existing player instead of
        // reloading it; the toggle is read from the player, not from the stored isPlaying flag.
        if (current.playingMessageId == message.id) {
            val play = !videoNoteExoPlayer.isPlaying
            videoNoteExoPlayer.playWhenReady = play
            _videoNotePlaybackState.value = current.copy(
                isPlaying = play
            )
            return
        }
        // Voice and video-note playback are kept mutually exclusive: starting a new video note
        // stops any voice message first.
        stopVoicePlayback()
        _videoNotePlaybackState.value = VideoNotePlaybackState(
            playingMessageId = message.id,
            isLoading = true
        )
        viewModelScope.launch {
            val localUri = decryptVideoNoteToLocalUri(message)
            // The decrypt suspends, so the user may have tapped another note or dismissed this one
            // meanwhile; a stale result must not replace the newer selection.
            if (_videoNotePlaybackState.value.playingMessageId != message.id) return@launch
            if (localUri == null) {
                _videoNotePlaybackState.value = VideoNotePlaybackState()
                return@launch
            }
            videoNoteExoPlayer.setMediaItem(MediaItem.fromUri(localUri))
            videoNoteExoPlayer.prepare()
            videoNoteExoPlayer.playWhenReady = true
            _videoNotePlaybackState.value = VideoNotePlaybackState(
                playingMessageId = message.id,
                isPlaying = true
            )
        }
    }

    fun dismissVideoNote() {
        videoNoteExoPlayer.stop()
        videoNoteExoPlayer.clearMediaItems()
        _videoNotePlaybackState.value = VideoNotePlaybackState()
    }

    /**
     * Called from the player's STATE_ENDED listener. Searches only messages after the finished
     * one, so with messages [A(video), B(text), C(video)] ending A plays C; if the finished note
     * is no longer in the list, playback stops instead of guessing.
     */
    private fun playNextVideoNoteOrStop() {
        val currentId = _videoNotePlaybackState.value.playingMessageId ?: return
        val successState = _uiState.value as? ChatUiState.Success
        val messages = successState?.messages ?: emptyList()
        val currentIndex = messages.indexOfFirst { it.id == currentId }
        val nextVideoNote = if (currentIndex >= 0) {
            messages.drop(currentIndex + 1).find { it.type == "video_note" }
        } else null
        if (nextVideoNote != null) {
            playVideoNote(nextVideoNote)
        } else {
            videoNoteExoPlayer.stop()
            videoNoteExoPlayer.clearMediaItems()
            _videoNotePlaybackState.value = VideoNotePlaybackState()
        }
    }

    suspend fun decryptVideoNoteToLocalUri(message: MessageDto): Uri? {
        val media = message.media ?: return null
        val url = media.url.toFullUrl() ?: return null
        // Files stored encrypted carry a ".enc" suffix; the decrypted copy gets the plain name,
        // falling back to a default when the server sends none.
        val originalFilename = (media.filename ?: "video_note.mp4").removeSuffix(".enc")
        return try {
            // Unencrypted media is downloaded with no peer and no group data, so the downloader
            // skips decryption.
            val peerId = if (media.encrypted) cryptoPeerId.value else null
            val chatDto = if (media.encrypted) groupChatDto else null
            fileDownloader.downloadAndDecrypt(
                url = url,
                chatId = peerId,
                filename = originalFilename,
                groupChatDto = chatDto,
                groupKeyVersion = message.groupKeyVersion
            )
        } catch (e: Exception) {
            // Any download or decrypt failure becomes null, which the caller treats as "reset
            // playback state".
            Log.e("Talririx", "📹 decryptVideoNoteToLocalUri failed", e)
            null
        }
    }

    fun sendVoice(audioBytes: ByteArray, durationMs: Long, waveform: List<Int>) {
        val current = _uiState.value as? ChatUiState.Success ?: return
        // Only one send at a time; the isSending flag set on the next line blocks repeated taps
        // until the request finishes.
        if (current.isSending) return
        _uiState.value = current.copy(isSending = true, error = null)
        viewModelScope.launch {
            try {
                val sent = messageRepository.sendVoiceMessage(
                    chatId = chatId,
                    audioBytes = audioBytes,
                    durationMs = durationMs,
                    waveform = waveform,
                    cryptoPeerId = cryptoPeerId.value,
                    groupChatDto = groupChatDto
                )
                // The state is re-read after the network call because messages may have arrived
                // meanwhile; if the sent message is already present (e.g. pushed by the server),
                // it is replaced rather than duplicated.
                val state = _uiState.value as? ChatUiState.Success ?: return@launch
                val newList = if (state.messages.any { it.id == sent.id })
                    state.messages.map { if (it.id == sent.id) sent else it }
                else state.messages + sent
                _uiState.value = state.copy(messages = newList, isSending = false, error = null)
            } catch (e: Exception) {
                Log.e("Talririx", "🎤 Send voice failed", e)
                val state = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = state.copy(isSending = false, error = "Не удалось отправить голосовое: ${e.message}")
            }
        }
    }
}
