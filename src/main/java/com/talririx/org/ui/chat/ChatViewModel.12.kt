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

    // Represents the state of the video player overlay.
    data class VideoPlayerState(
        val visible: Boolean = false,
        val uri: Uri? = null,
        val isLoading: Boolean = false,
        val errorMessage: String? = null,
        val message: MessageDto? = null,
    )

    // State for the currently playing video note.
    data class VideoNotePlaybackState(
        val playingMessageId: String? = null,
        val isLoading: Boolean = false,
        val isPlaying: Boolean = false
    )

    // State for the currently playing voice message.
    data class VoicePlaybackState(
        val playingMessageId: String? = null,
        val isPlaying: Boolean = false,
        val isLoading: Boolean = false,
        val positionMs: Int = 0,
        val durationMs: Int = 0
    )

    // ── Video Player overlay state ───────────────────────────────────────────
    private val _videoPlayerState = MutableStateFlow(VideoPlayerState())
    val videoPlayerState: StateFlow<VideoPlayerState> = _videoPlayerState.asStateFlow()

    // ── Voice playback state ─────────────────────────────────────────────────
    private val _voicePlaybackState = MutableStateFlow(VoicePlaybackState())
    val voicePlaybackState: StateFlow<VoicePlaybackState> = _voicePlaybackState.asStateFlow()

    // ── Video Note playback state ────────────────────────────────────────────
    private val _videoNotePlaybackState = MutableStateFlow(VideoNotePlaybackState())
    val videoNotePlaybackState: StateFlow<VideoNotePlaybackState> = _videoNotePlaybackState.asStateFlow()

    // ── Pinned Messages ───────────────────────────────────────────────────────
    private val _pinnedMessages = MutableStateFlow<List<MessageDto>>(emptyList())
    val pinnedMessages: StateFlow<List<MessageDto>> = _pinnedMessages.asStateFlow()

    // ── Message Maps ──────────────────────────────────────────────────────────
    private val _messageMap = MutableStateFlow<Map<String, MessageDto>>(emptyMap())
    /**
     * Keyed by message id; each list holds the messages that reply to that id.
     */
    private val _reverseReplies = MutableStateFlow<Map<String, List<MessageDto>>>(emptyMap())

    // ── Network Connectivity ──────────────────────────────────────────────────
    private val _isOnline = MutableStateFlow(true)
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    /**
     * Throws IllegalArgumentException when the ViewModel is created if the navigation arguments
     * carry no "chatId", so every later call can use it without a null check.
     */
    val chatId: String = requireNotNull(savedStateHandle["chatId"])

    // Loads contact user information by user ID.
    suspend fun loadContactUser(userId: String): Triple<String, String, String>? {
        // Returns null instead of throwing when the profile lookup fails, so callers must handle a
        // missing contact. The Triple holds name, avatar and username, in that order.
        return try {
            val profile = userRepository.getUserProfile(userId)
            Triple(profile.name, profile.avatar, profile.username)
        } catch (e: Exception) {
            android.util.Log.w("Talririx", "loadContactUser failed for $userId", e)
            null
        }
    }

    // Pins a message to the chat.
    fun pinMessage(message: MessageDto) {
        viewModelScope.launch {
            try {
                // Runs in viewModelScope, so the request is cancelled when the ViewModel is
                // cleared; any failure is only logged and the pinned list keeps its previous
                // value.
                val pinned = messageRepository.pinMessage(chatId, message.id)
                val decrypted = decryptAll(pinned)
                // Replaces the whole pinned list with the server's result rather than appending
                // locally, so the shown list always matches what the repository returned after the
                // pin.
                _pinnedMessages.value = decrypted.sortByPosition()
                android.util.Log.i("Talririx", "📌 Pinned: ${message.id}, total=${pinned.size}")
            } catch (e: Exception) {
                android.util.Log.e("Talririx", "pinMessage failed: ${e.message}", e)
            }
        }
    }

    // Unpins a message from the chat.
    fun unpinMessage(message: MessageDto) {
        viewModelScope.launch {
            try {
                val remaining = messageRepository.unpinMessage(chatId, message.id)
                val decrypted = decryptAll(remaining)
                // The repository returns the pins still left, so this overwrite drops the unpinned
                // message along with any others that were removed elsewhere.
                _pinnedMessages.value = decrypted.sortByPosition()
                android.util.Log.i("Talririx", "📌 Unpinned: ${message.id}, total=${remaining.size}")
            } catch (e: Exception) {
                android.util.Log.e("Talririx", "unpinMessage failed: ${e.message}", e)
            }
        }
    }

    private fun List<MessageDto>.sortByPosition(): List<MessageDto> {
        // sortedBy is stable, so messages with equal pinnedPosition keep the order the repository
        // returned them in.
        return sortedBy { it.pinnedPosition }
    }

    companion object
}
