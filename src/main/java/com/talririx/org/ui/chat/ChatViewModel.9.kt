package com.talririx.org.ui.chat

import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.repository.MessageRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Holds the UI state of one chat, identified by chatId, and appends sent file, image and gallery
 * messages to it.
 */
class ChatViewModel(
    private val messageRepository: MessageRepository,
    val chatId: String,
) : ViewModel() {

    private val _uiState = MutableStateFlow<ChatUiState>(ChatUiState.Loading)
    var groupChatDto: ChatDto? = null
        private set

    fun sendFile(uri: Uri) {
        // Sending needs a loaded chat; in Loading or any other state the call does nothing.
        val current = _uiState.value as? ChatUiState.Success ?: return
        // Only one send of any kind runs at a time; a second call while isSending is true is
        // ignored, not queued.
        if (current.isSending) return

        // Set isSending before launching so a repeated tap in the same frame already sees the
        // flag; any previous error is cleared at the same time.
        _uiState.value = current.copy(isSending = true, errorMessage = null)

        viewModelScope.launch {
            try {
                val message = messageRepository.sendFileMessage(
                    chatId, uri, cryptoPeerId.value, groupChatDto
                )
                Log.i("Talririx", "📎 File отправлен: id=${message.id}, type=${message.type}, mediaUrl=${message.media?.url}")
                // Re-read the state after the suspend call: it may have left Success while the
                // send ran, in which case the result is dropped and isSending is not reset here.
                val now = _uiState.value as? ChatUiState.Success ?: return@launch
                val alreadyExists = now.messages.any { it.id == message.id }
                // Replace by id instead of appending, so a message already added under the same id
                // (for example by an incoming update) is not shown twice. Example: messages with
                // ids [a, b] plus result b gives [a, b'], plus result c gives [a, b, c].
                val updated = if (alreadyExists) now.messages.map { if (it.id == message.id) message else it }
                              else now.messages + message
                _uiState.value = now.copy(messages = updated, isSending = false, errorMessage = null)
            } catch (e: Exception) {
                Log.e("Talririx", "Send file failed: ${e.message}", e)
                val now = _uiState.value as? ChatUiState.Success ?: return@launch
                // Fall back to a fixed text when the exception has no message, so the UI always
                // gets a non-null error after a failure.
                _uiState.value = now.copy(isSending = false, errorMessage = e.message ?: "Не удалось отправить файл")
            }
        }
    }

    fun sendImage(uri: Uri, caption: String? = null) {
        val current = _uiState.value as? ChatUiState.Success ?: return
        if (current.isSending) return

        _uiState.value = current.copy(isSending = true, errorMessage = null)

        viewModelScope.launch {
            try {
                val message = messageRepository.sendImageMessage(
                    chatId, uri, cryptoPeerId.value, caption, groupChatDto
                )
                Log.i("Talririx", "✅ Image отправлена: id=${message.id}, type=${message.type}, mediaUrl=${message.media?.url}")
                // Добавляем/обновляем в Success-state
                val now = _uiState.value as? ChatUiState.Success ?: return@launch
                // Если сообщение с тем же ID уже есть — заменяем его, иначе добавляем в конец.
                val alreadyExists = now.messages.any { it.id == message.id }
                val updated = if (alreadyExists) {
                    now.messages.map { if (it.id == message.id) message else it }
                } else {
                    now.messages + message
                }
                _uiState.value = now.copy(messages = updated, isSending = false, errorMessage = null)
            } catch (e: Exception) {
                Log.e("Talririx", "Send image failed: ${e.message}", e)
                val now = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = now.copy(
                    isSending    = false,
                    errorMessage = e.message ?: "Не удалось отправить картинку"
                )
            }
        }
    }

    /**
     * Отправляет несколько картинок как одно gallery-сообщение.
     * При 1 элементе делегирует в sendImage().
     */
    fun sendImages(uris: List<Uri>, caption: String? = null) {
        // An empty list sends nothing and leaves the state unchanged.
        if (uris.isEmpty()) return
        // A single image goes through sendImage, so it is sent as an image message with the
        // caption rather than as a one-item gallery.
        if (uris.size == 1) {
            sendImage(uris.first(), caption)
            return
        }
        val current = _uiState.value as? ChatUiState.Success ?: return
        if (current.isSending) return

        _uiState.value = current.copy(isSending = true, errorMessage = null)

        viewModelScope.launch {
            try {
                val message = messageRepository.sendGalleryMessage(
                    chatId, uris, caption, cryptoPeerId.value, groupChatDto
                )
                Log.i("Talririx", "✅ Gallery отправлена: id=${message.id}, type=${message.type}, mediaFiles=${message.mediaFiles.size}")

                val now = _uiState.value as? ChatUiState.Success ?: return@launch
                val alreadyExists = now.messages.any { it.id == message.id }
                val updated = if (alreadyExists) {
                    now.messages.map { if (it.id == message.id) message else it }
                } else {
                    now.messages + message
                }
                _uiState.value = now.copy(messages = updated, isSending = false, errorMessage = null)
            } catch (e: Exception) {
                Log.e("Talririx", "Send gallery failed: ${e.message}", e)
                val now = _uiState.value as? ChatUiState.Success ?: return@launch
                _uiState.value = now.copy(
                    isSending    = false,
                    errorMessage = e.message ?: "Не удалось отправить галерею"
                )
            }
        }
    }

    // ── Error ──────────────────────────────────────────────────────────────────

    fun clearSendError() {
        // Only clears the error in Success; other states are left as they are.
        val current = _uiState.value as? ChatUiState.Success ?: return
        _uiState.value = current.copy(errorMessage = null)
    }

}
