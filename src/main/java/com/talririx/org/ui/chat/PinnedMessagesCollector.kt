/*
 * Replaces the current chat's pinned-message list with the event's list, decrypted and sorted by
 * position, and ignores events for other chats.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.socket.SocketEvent

import kotlinx.coroutines.flow.FlowCollector

internal class PinnedMessagesCollector(
    private val model: ChatViewModel,
) : FlowCollector<SocketEvent.MessagePinned> {

    override suspend fun emit(value: SocketEvent.MessagePinned) {
        if (value.chatId != model.chatId) return
        // The whole list is replaced, not merged with the previous one.
        model._pinnedMessages.value =
            model.sortByPosition(model.decryptAll(value.pinnedMessages))
    }
}
