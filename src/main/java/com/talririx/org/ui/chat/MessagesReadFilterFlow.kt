/*
 * Narrows a socket event flow to messages-read events by wrapping each downstream collector in the
 * matching filter collector.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.socket.SocketEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MessagesReadFilterFlow(private val flow: Flow<SocketEvent>) : Flow<SocketEvent.MessagesRead> {

    override suspend fun collect(collector: FlowCollector<SocketEvent.MessagesRead>) {
        // Each collect call starts its own collection of the upstream flow.
        flow.collect(MessagesReadFilterCollector(collector))
    }
}
