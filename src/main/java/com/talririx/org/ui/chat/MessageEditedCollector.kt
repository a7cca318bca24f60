package com.talririx.org.ui.chat

import com.talririx.org.data.socket.SocketEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Replaces an edited message in place, keeping list order.
 */
internal class MessageEditedCollector(private val viewModel: ChatViewModel) : FlowCollector<SocketEvent.MessageEdited> {
            override suspend fun emit(value: SocketEvent.MessageEdited) {
                if (value.chatId != viewModel.chatId) return
                 val s = viewModel._uiState.value as? ChatUiState.Success ?: return
                 // Edits to messages not in the current list are ignored.
                 val current = s.messages.find { it.id == value.messageId } ?: return
                 val updated = current.copy(
                     text = value.text,
                     isEdited = value.isEdited,
                     editedAt = value.editedAt,
                     encrypted = viewModel.looksEncrypted(value.text)
                 )
                 // Decrypt the edited text; keep the undecrypted copy if
                 // nothing comes back.
                 val decrypted = viewModel.decryptAll(listOf(updated)).firstOrNull() ?: updated
                 // Built from the state as it is after the suspending decrypt, so changes made
                 // meanwhile stand.
                 val latest = viewModel._uiState.value as? ChatUiState.Success ?: return
                 viewModel._uiState.value = latest.copy(messages = latest.messages.map { msg ->
                     if (msg.id == value.messageId) decrypted else msg
                 })
            }
        }
