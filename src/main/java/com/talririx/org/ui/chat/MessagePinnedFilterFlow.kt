/*
 * Narrows a socket event flow to message-pinned events by wrapping each downstream collector in
 * the matching filter collector.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.socket.SocketEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MessagePinnedFilterFlow(private val flow: Flow<SocketEvent>) : Flow<SocketEvent.MessagePinned> {

    override suspend fun collect(collector: FlowCollector<SocketEvent.MessagePinned>) {
        // Each collect call starts its own collection of the upstream flow.
        flow.collect(MessagePinnedFilterCollector(collector))
    }
}
