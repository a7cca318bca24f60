/*
 * Backs a community channel chat screen. It loads one channel's messages, sends text, image, video
 * or file messages, and deletes messages. Everything is published through one UI state flow and a
 * separate reply-target flow. The community and channel ids come from saved navigation state and
 * feed every API call. Each result is folded into a copy of the Success state. Sending and
 * deleting act only while that state is Success, and a shared isSending flag allows only one text
 * or media send at a time.
 */
package com.talririx.org.ui.community

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.api.dto.SendChannelMessageRequest
import com.talririx.org.data.local.TokenStorage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@HiltViewModel
class ChannelChatViewModel @Inject constructor(
    private val apiService: ApiService,
    private val tokenStorage: TokenStorage,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * checkNotNull throws IllegalStateException during construction if the navigation arguments
     * lack these keys, so both ids are fixed and non-null for the ViewModel's lifetime.
     */
    private val communityId: String = checkNotNull(savedStateHandle["communityId"])
    private val channelId: String = checkNotNull(savedStateHandle["channelId"])
    /**
     * Read from token storage on every access rather than cached; it is null when no user id is
     * stored.
     */
    val currentUserId: String? get() = tokenStorage.getUserId()

    /**
     * Starts as Loading and is replaced with Success or Error only by loadMessages.
     */
    private val _uiState = MutableStateFlow<ChannelChatUiState>(ChannelChatUiState.Loading)
    val uiState: StateFlow<ChannelChatUiState> = _uiState

    // Reply target state — holds the message currently being replied to
    private val _replyTo = MutableStateFlow<MessageDto?>(null)
    val replyTo: StateFlow<MessageDto?> = _replyTo

    /**
     * Passing null here has the same effect as cancelReply.
     */
    fun setReplyTo(message: MessageDto?) { _replyTo.value = message }
    fun cancelReply() { _replyTo.value = null }

    /**
     * The first fetch starts at construction, so observers see Loading immediately.
     */
    init { loadMessages() }

    /**
     * Each call resets to Loading, discarding the current list, isSending and errorMessage, so it
     * also serves as a retry after an Error.
     */
    fun loadMessages() {
        _uiState.value = ChannelChatUiState.Loading
        viewModelScope.launch {
            try {
                val response = apiService.getChannelMessages(communityId, channelId)
                // A normal response with success false becomes a generic Error rather than an
                // empty list.
                if (response.success) {
                    _uiState.value = ChannelChatUiState.Success(messages = response.messages)
                } else {
                    _uiState.value = ChannelChatUiState.Error("Не удалось загрузить сообщения")
                }
            } catch (e: retrofit2.HttpException) {
                // Reading the error body can itself throw; the nested try keeps that from skipping
                // the status-code mapping below.
                val errBody = try { e.response()?.errorBody()?.string() } catch (_: Exception) { null }
                Log.e("Talririx", "ChannelChatViewModel.load HTTP ${e.code()}: $errBody")
                _uiState.value = ChannelChatUiState.Error(
                    when (e.code()) {
                        403 -> "У вас недостаточно прав для чтения этого канала"
                        404 -> "Канал не найден"
                        else -> "Не удалось загрузить сообщения (HTTP ${e.code()})"
                    }
                )
            } catch (e: Exception) {
                Log.e("Talririx", "ChannelChatViewModel.load failed", e)
                _uiState.value = ChannelChatUiState.Error(e.message ?: "Ошибка загрузки")
            }
        }
    }

    fun sendMessage(text: String) {
        val trimmed = text.trim()
        // The trimmed text is what gets sent, so "  hi " becomes "hi" and a whitespace-only input
        // is ignored.
        if (trimmed.isBlank()) return
        // While Loading or Error the call is silently dropped, since there is no list to append
        // to.
        val current = _uiState.value as? ChannelChatUiState.Success ?: return
        // This flag is shared with sendMedia, so a text send is refused while a media upload is
        // still running.
        if (current.isSending) return

        _uiState.value = current.copy(isSending = true, errorMessage = null)
        viewModelScope.launch {
            try {
                // The reply target is read when the request starts.
                val replyId = _replyTo.value?.id
                val response = apiService.sendChannelMessage(
                    communityId, channelId,
                    SendChannelMessageRequest(text = trimmed, replyTo = replyId)
                )
                // It is cleared only after a successful send; on failure it stays set, so the user
                // can retry with the same reply.
                _replyTo.value = null // clear reply after sending
                // The state is re-read because loadMessages may have swapped in Loading during the
                // request; in that case the sent message is not appended locally.
                val latest = _uiState.value as? ChannelChatUiState.Success ?: return@launch
                _uiState.value = latest.copy(
                    messages = latest.messages + response.message,
                    isSending = false,
                    errorMessage = null
                )
            } catch (e: retrofit2.HttpException) {
                Log.e("Talririx", "sendChannelMessage HTTP ${e.code()}")
                val latest = _uiState.value as? ChannelChatUiState.Success ?: return@launch
                _uiState.value = latest.copy(
                    isSending = false,
                    errorMessage = when (e.code()) {
                        403 -> "Нет прав отправлять в этом канале"
                        else -> "Не удалось отправить (HTTP ${e.code()})"
                    }
                )
            } catch (e: Exception) {
                Log.e("Talririx", "sendChannelMessage failed", e)
                val latest = _uiState.value as? ChannelChatUiState.Success ?: return@launch
                _uiState.value = latest.copy(
                    isSending = false,
                    errorMessage = "Не удалось отправить: ${e.message}"
                )
            }
        }
    }

    fun sendImage(uri: Uri, context: Context) {
        sendMedia(uri, context, kind = "image")
    }

    fun sendVideoFile(uri: Uri, context: Context) {
        sendMedia(uri, context, kind = "video")
    }

    fun sendFile(uri: Uri, context: Context) {
        sendMedia(uri, context, kind = "file")
    }

    /**
     * This is the shared path for all three attachment kinds; kind chooses the fallback MIME type
     * and which upload endpoint is called.
     */
    private fun sendMedia(uri: Uri, context: Context, kind: String) {
        val current = _uiState.value as? ChannelChatUiState.Success ?: return
        if (current.isSending) return
        _uiState.value = current.copy(isSending = true, errorMessage = null)

        // Runs on IO because the content resolver query and the full file read below are blocking
        // calls.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val resolver = context.contentResolver
                val mime = resolver.getType(uri)
                    ?: when (kind) { "image" -> "image/jpeg"; "video" -> "video/mp4"; else -> "application/octet-stream" }
                var fileName = "upload"
                // The display name stays "upload" if the query returns null, the column is
                // missing, the cursor is empty or the stored name is null.
                resolver.query(uri, null, null, null, null)?.use { cursor ->
                    val nameCol = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                    if (nameCol >= 0 && cursor.moveToFirst()) fileName = cursor.getString(nameCol) ?: "upload"
                }
                // The whole file is read into memory; a null stream throws here and is reported
                // through the generic catch as a send error.
                val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
                    ?: throw IllegalStateException("Не удалось прочитать файл")
                val requestBody = bytes.toRequestBody(mime.toMediaTypeOrNull())
                // The multipart field name is "file", and it carries the resolved display name.
                val part = MultipartBody.Part.createFormData("file", fileName, requestBody)
                val textBody = "text/plain".toMediaTypeOrNull()
                // Optional reply target id, sent as a text/plain part
                val replyId = _replyTo.value?.id?.toRequestBody(textBody)

                // The else branch covers "file" and any other kind value.
                val response = when (kind) {
                    "image" -> apiService.sendChannelImage(communityId, channelId, part, null, replyId)
                    "video" -> apiService.sendChannelVideo(communityId, channelId, part, null, replyId)
                    else    -> apiService.sendChannelFile(communityId, channelId, part, null, replyId)
                }
                _replyTo.value = null
                val latest = _uiState.value as? ChannelChatUiState.Success ?: return@launch
                _uiState.value = latest.copy(
                    messages = latest.messages + response.message,
                    isSending = false,
                    errorMessage = null
                )
                Log.i("Talririx", "📎 Channel media sent: ${response.message.id}")
            } catch (e: retrofit2.HttpException) {
                Log.e("Talririx", "sendChannelMedia HTTP ${e.code()}")
                val latest = _uiState.value as? ChannelChatUiState.Success ?: return@launch
                _uiState.value = latest.copy(
                    isSending = false,
                    errorMessage = when (e.code()) {
                        403 -> "Нет прав отправлять вложения"
                        // 413 is mapped to a file-too-large message; every other code falls
                        // through to the generic text with the code.
                        413 -> "Файл слишком большой"
                        else -> "Не удалось отправить (HTTP ${e.code()})"
                    }
                )
            } catch (e: Exception) {
                Log.e("Talririx", "sendChannelMedia failed", e)
                val latest = _uiState.value as? ChannelChatUiState.Success ?: return@launch
                _uiState.value = latest.copy(
                    isSending = false,
                    errorMessage = "Не удалось отправить: ${e.message}"
                )
            }
        }
    }

    /**
     * Neither isSending nor the current state is checked before the request; forEveryone is
     * forwarded in the request body and defaults to false.
     */
    fun deleteMessage(messageId: String, forEveryone: Boolean = false) {
        viewModelScope.launch {
            try {
                apiService.deleteMessage(messageId, com.talririx.org.data.api.dto.DeleteMessageRequest(forEveryone))
                val latest = _uiState.value as? ChannelChatUiState.Success ?: return@launch
                // On success, every local message with that id is removed; if the state is no
                // longer Success the result is dropped.
                _uiState.value = latest.copy(messages = latest.messages.filter { it.id != messageId })
            } catch (e: Exception) {
                Log.e("Talririx", "deleteMessage failed", e)
                val latest = _uiState.value as? ChannelChatUiState.Success ?: return@launch
                _uiState.value = latest.copy(errorMessage = "Не удалось удалить: ${e.message}")
            }
        }
    }
}
