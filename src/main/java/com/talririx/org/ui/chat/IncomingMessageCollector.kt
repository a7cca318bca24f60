/*
 * Applies incoming new-message socket events for the open chat to the Success UI state. Events for
 * other chats and ids already in the list are dropped. The rest are decrypted, appended, cached
 * for the current user, and the chat is marked read.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.socket.SocketEvent
import kotlinx.coroutines.flow.FlowCollector

internal class IncomingMessageCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<SocketEvent.NewMessage> {
    override suspend fun emit(value: SocketEvent.NewMessage) {
        if (value.chatId != viewModel.chatId) return
        val s = viewModel._uiState.value as? ChatUiState.Success ?: return
        if (s.messages.any { it.id == value.message.id }) return
        val decrypted = viewModel.decryptAll(listOf(value.message)).firstOrNull() ?: return
        // decryptAll suspends, so the state and the duplicate check are read again afterwards.
        // Another event may have added the same id or replaced the state meanwhile.
        val current = viewModel._uiState.value as? ChatUiState.Success ?: return
        if (current.messages.any { it.id == decrypted.id }) return
        viewModel._uiState.value = current.copy(messages = current.messages + decrypted)
        // Store the decrypted message in the local message cache.
        viewModel.currentUserId?.let {
            viewModel.messageListCacheRepository.upsertAll(
                ownerUserId = it, chatId = viewModel.chatId, messages = listOf(decrypted)
            )
        }
        viewModel.markChatAsRead()
    }
}
