/*
 * Builds the chat screen's bottom bar from two sources: the screen state passed in and the editing
 * message held by the view model. A reply preview shows only when the state is Success and has a
 * reply target, and an edit preview shows whenever an edit is in progress, so both can appear at
 * once. Each preview's close action cancels its own mode on the view model. The input bar below
 * routes a send to saveEdit while editing and to sendMessage otherwise, and forwards each media or
 * voice callback, with a log line, to the matching view model method.
 */
package com.talririx.org.ui.chat

import android.net.Uri
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.talririx.org.data.api.dto.MessageDto

/**
 * **`ChatBottomBar`** рисует нижнюю панель экрана чата.
 *
 * Поведение:
 * - Берёт состояние экрана из стейта и редактируемое сообщение из вью-модели.
 * - Показывает панели ответа/редактирования и прокидывает действия отправки в `MessageInputBar`.
 */
class ChatBottomBar(private val uiState: State<ChatUiState>, private val viewModel: ChatViewModel) {
    @Composable
    operator fun invoke() {
        val s = chatScreenState(uiState)
        Column(Modifier, Arrangement.Top, Alignment.Start) {
            val replyingTo = (s as? ChatUiState.Success)?.replyingTo
            // Collecting here recomposes the bar whenever the editing message changes, so the
            // previews and the input mode follow it.
            val editingMessage by viewModel.editingMessage.collectAsState()
            if (replyingTo != null) {
                ReplyPreviewBar(replyingTo) {
                    viewModel.cancelReply()
                }
            }
            // Copied into a local because a delegated property cannot be smart-cast, and
            // EditPreviewBar needs a non-null message.
            val editingState = editingMessage
            if (editingState != null) {
                EditPreviewBar(editingState) {
                    viewModel.cancelEdit()
                }
            }
            // Any state other than Success counts as not sending.
            val isSending = (s as? ChatUiState.Success)?.isSending ?: false
            val isEditing = editingMessage != null
            // onSend reads editingMessage when it is called, so the edit-or-send choice follows
            // the current editing state rather than the one from composition.
            MessageInputBar(
                isSending = isSending,
                isEditing = isEditing,
                editingText = editingMessage?.text ?: "",
                onSend = { text ->
                    if (editingMessage != null) viewModel.saveEdit(text)
                    else viewModel.sendMessage(text)
                },
                onCancelEdit = { viewModel.cancelEdit() },
                onSendImages = { uris ->
                    Log.i("Talririx", "📷 ChatScreen → sendImages(${uris.size} items)")
                    viewModel.sendImages(uris)
                },
                onSendFile = { uri ->
                    Log.i("Talririx", "📎 ChatScreen → sendFile($uri)")
                    viewModel.sendFile(uri)
                },
                onSendVideo = { uri ->
                    Log.i("Talririx", "🎬 ChatScreen → sendVideo($uri)")
                    viewModel.sendVideo(uri)
                },
                onSendVoice = { bytes, dur, waveform ->
                    Log.i("Talririx", "🎤 ChatScreen → sendVoice(${bytes.size}b)")
                    viewModel.sendVoice(bytes, dur, waveform)
                },
                onSendVideoNote = { bytes, dur ->
                    Log.i("Talririx", "📹 ChatScreen → sendVideoNote(${bytes.size}b)")
                    viewModel.sendVideoNote(bytes, dur)
                },
                onTyping = UserTypingAction(viewModel),
            )
        }
    }
}
