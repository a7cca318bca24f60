/*
 * Applies a read receipt from the socket to the loaded messages of the current chat by appending
 * the reader to each listed message's readBy list. Events for other chats, events from the current
 * user, and events that arrive when the UI state is not Success are ignored.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.ReadByDto
import com.talririx.org.data.socket.SocketEvent

import java.time.Instant

import kotlinx.coroutines.flow.FlowCollector

internal class MessagesReadCollector(
    private val model: ChatViewModel,
) : FlowCollector<SocketEvent.MessagesRead> {

    override suspend fun emit(value: SocketEvent.MessagesRead) {
        if (value.chatId != model.chatId) return
        if (value.userId == model.currentUserId) return
        // If the messages are not loaded yet, the receipt is dropped rather than kept for later.
        val state = model._uiState.value as? ChatUiState.Success ?: return
        val idsToUpdate = value.messageIds.toSet()
        // Epoch milliseconds become an ISO-8601 string, so 0 becomes 1970-01-01T00:00:00Z.
        val timestamp = Instant.ofEpochMilli(value.timestamp).toString()
        val readEntry = ReadByDto(value.userId, timestamp)
        // Add the reader only to messages that don't already list them
        val updated = state.messages.map { msg ->
            if (msg.id in idsToUpdate && msg.readBy.none { it.user == value.userId }) {
                msg.copy(readBy = msg.readBy + readEntry)
            } else {
                msg
            }
        }
        model._uiState.value = state.copy(messages = updated)
    }
}
