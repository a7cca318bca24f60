/*
 * Stores the scheduled call from an update event for the current chat and overwrites any previous
 * value.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.socket.SocketEvent

import kotlinx.coroutines.flow.FlowCollector

internal class ScheduledCallCollector(
    private val model: ChatViewModel,
) : FlowCollector<SocketEvent.ScheduledCallUpdated> {

    override suspend fun emit(value: SocketEvent.ScheduledCallUpdated) {
        // Updates for other chats are skipped, so the state only ever reflects this chat.
        if (value.chatId != model.chatId) return
        model._scheduledCall.value = value.scheduledCall
    }
}
