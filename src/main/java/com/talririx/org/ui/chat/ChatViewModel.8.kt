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
     * Construction fails at once if the navigation argument "chatId" is missing, so the rest of
     * the class can rely on a non-null id.
     */
    val chatId: String = checkNotNull(savedStateHandle["chatId"]) { "chatId is required" }

    // ── UI state

    private val _uiState = MutableStateFlow<ChatUiState>(ChatUiState.Loading)

    // Video player state
    private val _videoPlayerState = MutableStateFlow(VideoPlayerState())
    /**
     * Without replay, a toast emitted while no collector is subscribed is lost and is not shown
     * later.
     */
    private val _toastEvents = MutableSharedFlow<String>()

    var groupChatDto: ChatDto? = null
        private set

    fun openVideoInPlayer(message: MessageDto) {
        val mediaDto = message.media ?: return
        val fullUrl = mediaDto.url.toFullUrl() ?: return
        // The ".enc" suffix is stripped so the decrypted file keeps its real extension, e.g.
        // "clip.mp4.enc" becomes "clip.mp4".
        val originalFilename = (mediaDto.filename ?: "video.mp4")
            .removeSuffix(".enc")

        // The player opens in a loading state right away, before the download starts.
        _videoPlayerState.value = VideoPlayerState(
            visible = true,
            loading = true,
            message = message,
        )

        viewModelScope.launch {
            try {
                val decryptedUri = fileDownloader.downloadAndDecrypt(
                    url = fullUrl,
                    peerId = if (mediaDto.encrypted) cryptoPeerId.value else null,
                    originalFilename = originalFilename,
                    groupChat = if (mediaDto.encrypted) groupChatDto else null,
                    keyVersion = message.groupKeyVersion,
                )
                _videoPlayerState.value = VideoPlayerState(
                    visible = true,
                    uri = decryptedUri,
                    loading = false,
                    message = message,
                )
                android.util.Log.i("Talririx", "🎬 Video ready for player: $decryptedUri")
            } catch (e: Exception) {
                android.util.Log.e("Talririx", "🎬 openVideoInPlayer failed", e)
                // The player stays visible so it can show the error instead of silently closing.
                _videoPlayerState.value = VideoPlayerState(
                    visible = true,
                    loading = false,
                    error = "Не удалось открыть видео: ${e.message}",
                    message = message,
                )
            }
        }
    }

    fun closeVideoPlayer() {
        // The default state has visible false, which hides the player.
        _videoPlayerState.value = VideoPlayerState()
    }

    /**
     * Resolve the `groupKeyVersion` for a media asset. Searches the current
     * chat's loaded messages for the parent that owns this media URL.
     */
    private fun groupKeyVersionFor(media: com.talririx.org.data.api.dto.MediaDto): Int? {
        // Returns null unless messages are loaded. The first message whose main media or any
        // attached file has the same URL wins.
        val state = _uiState.value as? ChatUiState.Success ?: return null
        return state.messages
            .firstOrNull { it.media?.url == media.url || it.mediaFiles.any { f -> f.url == media.url } }
            ?.groupKeyVersion
    }

    fun downloadMedia(media: com.talririx.org.data.api.dto.MediaDto, isVideo: Boolean) {
        val fullUrl = media.url.toFullUrl() ?: return
        val originalName = (media.filename ?: if (isVideo) "video.mp4" else "photo.jpg").removeSuffix(".enc")
        val mime = media.originalMimeType
            ?: media.mimeType
            ?: if (isVideo) "video/mp4" else "image/jpeg"
        viewModelScope.launch {
            val ok = fileDownloader.saveToGallery(
                url              = fullUrl,
                peerId           = if (media.encrypted) cryptoPeerId.value else null,
                originalFilename = originalName,
                mimeType         = mime,
                isVideo          = isVideo,
                groupChat        = if (media.encrypted) groupChatDto else null,
                keyVersion       = groupKeyVersionFor(media),
            )
            // Saving failures surface only as this toast. saveToGallery reports them through its
            // result.
            _toastEvents.emit(if (ok) "Сохранено в галерею" else "Не удалось сохранить")
        }
    }

    fun openFile(message: MessageDto, context: android.content.Context) {
        val mediaDto = message.media ?: return
        val fullUrl = mediaDto.url.toFullUrl() ?: return
        val originalFilename = (mediaDto.filename ?: "file").removeSuffix(".enc")
        val mime = mediaDto.originalMimeType ?: mediaDto.mimeType ?: "*/*"

        viewModelScope.launch {
            try {
                val decryptedUri = fileDownloader.downloadAndDecrypt(
                    url              = fullUrl,
                    peerId           = if (mediaDto.encrypted) cryptoPeerId.value else null,
                    originalFilename = originalFilename,
                    groupChat        = if (mediaDto.encrypted) groupChatDto else null,
                    keyVersion       = message.groupKeyVersion,
                )
                android.util.Log.i("Talririx", "📎 File ready: $decryptedUri (mime=$mime)")
                val intent = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
                    setDataAndType(decryptedUri, mime)
                    // The read grant lets the receiving app open the URI. NEW_TASK is needed when
                    // context is not an Activity.
                    flags = android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                }
                try {
                    context.startActivity(intent)
                } catch (e: android.content.ActivityNotFoundException) {
                    android.util.Log.w("Talririx", "No app to open $mime")
                    val fallback = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
                        setDataAndType(decryptedUri, "*/*")
                        flags = android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    context.startActivity(fallback)
                }
            } catch (e: Exception) {
                android.util.Log.e("Talririx", "openFile failed: ${e.message}", e)
            }
        }
    }

    fun sendVideo(uri: android.net.Uri) {
        val current = _uiState.value as? ChatUiState.Success ?: return
        if (current.isSending) return
        // isSending is set before launching, not inside the coroutine, so a second tap arriving
        // before the coroutine runs is rejected by the check above.
        _uiState.value = current.copy(isSending = true, sendError = null)
        viewModelScope.launch {
            try {
                val msg = messageRepository.sendVideoMessage(chatId, uri, cryptoPeerId.value, groupChatDto)
                android.util.Log.i("Talririx", "🎬 Video отправлено: id=${msg.id}, type=${msg.type}, mediaUrl=${msg.media?.url}")
                // State is read again after the suspending send because messages may have changed
                // meanwhile. If the state is no longer Success, the sent message is dropped and
                // isSending is not reset.
                val now = _uiState.value as? ChatUiState.Success ?: return@launch
                // Replace a message with the same id, otherwise append
                val updated = if (now.messages.any { it.id == msg.id }) {
                    now.messages.map { if (it.id == msg.id) msg else it }
                } else {
                    now.messages + msg
                }
                _uiState.value = now.copy(isSending = false, sendError = null, messages = updated)
            } catch (err: Exception) {
                android.util.Log.e("Talririx", "🎬 Send video failed", err)
                val now = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = now.copy(
                    isSending = false,
                    sendError = "Не удалось отправить видео: ${err.message}",
                )
            }
        }
    }

}
