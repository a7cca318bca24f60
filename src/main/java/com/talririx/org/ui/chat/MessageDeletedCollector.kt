/*
 * Removes a deleted message of the open chat from the Success UI state, local storage and the
 * selection, then reloads the pinned messages.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.socket.SocketEvent
import kotlinx.coroutines.flow.FlowCollector

internal class MessageDeletedCollector(private val viewModel: ChatViewModel) : FlowCollector<SocketEvent.MessageDeleted> {
            override suspend fun emit(value: SocketEvent.MessageDeleted) {
                if (value.chatId != viewModel.chatId) return
                 val s = viewModel._uiState.value as? ChatUiState.Success ?: return
                 // This lookup runs before filtering so that forgetMessageLocally gets the removed
                 // message. It is null when the id is not in the list.
                 val deleted = s.messages.find { it.id == value.messageId }
                 viewModel._uiState.value = s.copy(messages = s.messages.filter { it.id != value.messageId })
                 viewModel.forgetMessageLocally(deleted)
                 viewModel._selectedMessageIds.value = viewModel._selectedMessageIds.value - value.messageId
                 // Re-sync pinned list.
                 viewModel.loadPinnedMessages()
            }
        }
