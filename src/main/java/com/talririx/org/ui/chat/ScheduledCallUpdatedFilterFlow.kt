/*
 * Narrows a socket event flow to scheduled-call-updated events by wrapping each downstream
 * collector in the matching filter collector.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.socket.SocketEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScheduledCallUpdatedFilterFlow(
    private val flow: Flow<SocketEvent>,
) : Flow<SocketEvent.ScheduledCallUpdated> {

    override suspend fun collect(collector: FlowCollector<SocketEvent.ScheduledCallUpdated>) {
        // Each collect call starts its own collection of the upstream flow, with filtering applied
        // per event.
        flow.collect(ScheduledCallUpdatedFilterCollector(collector))
    }
}
