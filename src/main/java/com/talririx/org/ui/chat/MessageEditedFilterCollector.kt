/*
 * Forwards only message-edited socket events to the wrapped collector and drops every other event
 * type.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.socket.SocketEvent

import kotlinx.coroutines.flow.FlowCollector

class MessageEditedFilterCollector(
    private val collector: FlowCollector<SocketEvent.MessageEdited>,
) : FlowCollector<SocketEvent> {

    override suspend fun emit(value: SocketEvent) {
        // Other event types fall through without emitting, so downstream never sees them.
        if (value is SocketEvent.MessageEdited) {
            collector.emit(value)
        }
    }
}
