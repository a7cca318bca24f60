/*
 * Wraps a downstream collector so that only SocketEvent.ScheduledCallUpdated values are passed on;
 * every other emitted value is dropped silently.
 */
package com.talririx.org.ui.chats

import com.talririx.org.data.socket.SocketEvent

import kotlinx.coroutines.flow.FlowCollector

internal class ScheduledCallUpdatesFilterCollector(
    private val collector: FlowCollector<Any>,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (value is SocketEvent.ScheduledCallUpdated) collector.emit(value)
    }
}
