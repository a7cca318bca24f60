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

    val chatId: String = checkNotNull(savedStateHandle["chatId"])

    var groupChatDto: ChatDto? = null
        private set
    private val _uiState = MutableStateFlow<ChatUiState>(ChatUiState.Loading)

    // ── Кэш thumbnails для видео ──────────────────────────────────────────────
    private val _videoThumbs        = MutableStateFlow<Map<String, Bitmap>>(emptyMap())
    val cryptoPeerId: StateFlow<String> = MutableStateFlow("")
    val videoThumbs: StateFlow<Map<String, Bitmap>> = _videoThumbs

    // ── Состояние плеера ──────────────────────────────────────────────────────
    private val _videoPlayerState = MutableStateFlow(VideoPlayerState())
    private val _toastEvents = MutableSharedFlow<String>()

    /**
     * Отправка видеокружка.
     * @param videoBytes байты записанного видео (mp4)
     * @param durationMs длительность в миллисекундах
     */
    fun sendVideoNote(
        videoBytes: ByteArray,
        durationMs: Long,
    ) {
        // Only acts once the chat has loaded; while loading or on error the call is dropped. The
        // isSending check below stops a second send from starting before the first finishes.
        val current = _uiState.value as? ChatUiState.Success ?: return
        if (current.isSending) return
        _uiState.value = current.copy(isSending = true, error = null)
        viewModelScope.launch {
            try {
                val sent = messageRepository.sendVideoNoteMessage(
                    chatId, videoBytes, durationMs,
                    cryptoPeerId.value, groupChatDto,
                )
                // State is re-read after the suspend call because it may have changed meanwhile;
                // if the screen is no longer Success, the result is discarded.
                val state = _uiState.value as? ChatUiState.Success ?: return@launch
                // The sent message may already be in the list under the same id, so it is replaced
                // in place instead of being appended a second time.
                val updated = if (state.messages.none { it.id == sent.id })
                    state.messages + sent
                else
                    state.messages.map { if (it.id == sent.id) sent else it }
                _uiState.value = state.copy(isSending = false, error = null, messages = updated)
            } catch (e: Exception) {
                Log.e("Talririx", "📹 Send video note failed", e)
                val state = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = state.copy(
                    isSending = false,
                    error     = "Не удалось отправить видеокружок: ${e.message}",
                )
            }
        }
    }

    fun sendMessage(text: String) {
        val trimmed = text.trim()
        if (trimmed.isBlank()) return
        val current = _uiState.value as? ChatUiState.Success ?: return
        if (current.isSending) return

        stopTypingNow()
        _uiState.value = current.copy(isSending = true, error = null, replyingTo = null)

        // Captured from the snapshot taken before replyingTo was cleared above, so the reply
        // target survives the state reset.
        val replyToId = current.replyingTo?.id

        viewModelScope.launch {
            try {
                // Copied to a local so that the null check and the call use the same value.
                val groupChat = groupChatDto
                // A non-null group chat selects the group send path; otherwise the message goes to
                // the single peer in cryptoPeerId.
                val serverMessage: MessageDto = if (groupChat != null) {
                    messageRepository.sendGroupTextMessage(chatId, trimmed, groupChat, replyToId)
                } else {
                    messageRepository.sendTextMessage(chatId, trimmed, cryptoPeerId.value, replyToId)
                }

                Log.i("Talririx", "✅ Отправлено: id=${serverMessage.id}, encrypted=${serverMessage.encrypted}, textLen=${serverMessage.text.length}")

                // The server reply may still be encrypted; if decryption yields nothing, the raw
                // server message is shown instead.
                val decrypted = decryptAll(listOf(serverMessage)).firstOrNull() ?: serverMessage
                Log.i("Talririx", "После decrypt: encrypted=${decrypted.encrypted}, text='${decrypted.text.take(50)}'")

                val state = _uiState.value as? ChatUiState.Success ?: return@launch
                val updated = if (state.messages.none { it.id == decrypted.id })
                    state.messages + decrypted
                else
                    state.messages.map { if (it.id == decrypted.id) decrypted else it }

                _uiState.value = state.copy(isSending = false, error = null, messages = updated)
            } catch (e: Exception) {
                Log.e("Talririx", "Send failed: ${e.message}", e)
                // If the state is no longer Success, the error is not shown and isSending is left
                // untouched.
                _uiState.value = (_uiState.value as? ChatUiState.Success)?.copy(
                    isSending = false, error = e.message ?: "Не удалось отправить",
                ) ?: return@launch
            }
        }
    }

    // ── Видео: thumbnails ─────────────────────────────────────────────────────

    /**
     * Запрашивает превью для видео.
     * Берёт filename из media → убирает .enc → оригинальное имя.
     */
    fun requestVideoThumbnail(message: MessageDto) {
        val media      = message.media ?: return
        val fullUrl    = media.url.toFullUrl() ?: return
        // Thumbnails are cached by full URL, so a repeated request for a loaded video does
        // nothing. Requests still in flight are not tracked and may run twice.
        if (_videoThumbs.value.containsKey(fullUrl)) return 

        // "clip.mp4.enc" becomes "clip.mp4"; with no filename, "video.mp4" is used.
        val originalName = media.filename?.removeSuffix(".enc") ?: "video.mp4"
        // Peer and group data are passed only for encrypted media; plain media is fetched without
        // them.
        val srcPeer    = if (media.encrypted) cryptoPeerId.value else null

        viewModelScope.launch {
            val thumb = fileDownloader.getVideoThumbnail(
                url          = fullUrl,
                peerName     = srcPeer,
                originalName = originalName,
                groupChat    = if (media.encrypted) groupChatDto else null,
            )
            if (thumb != null) {
                // A new map is built and assigned so that collectors of the StateFlow see the
                // change. A null thumbnail is not cached, so a later request tries again.
                _videoThumbs.value = _videoThumbs.value + (fullUrl to thumb)
                Log.i("Talririx", "🎬 Thumb loaded for $fullUrl")
            }
        }
    }

    // ── Видео: полноэкранный плеер ────────────────────────────────────────────

    val videoPlayerState: StateFlow<VideoPlayerState> = _videoPlayerState

    val toastEvents: SharedFlow<String> = _toastEvents
}
