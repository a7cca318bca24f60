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
                 // Built from the state read before the suspending decrypt, so changes made
                 // meanwhile can be overwritten.
                 viewModel._uiState.value = s.copy(messages = s.messages.map { msg ->
                     if (msg.id == value.messageId) decrypted else msg
                 })
            }
        }
