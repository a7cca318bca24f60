/*
 * NewMessageFilterFlow wraps its downstream collector in this class. Any value that is not a
 * new-message event is silently dropped.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.socket.SocketEvent
import kotlinx.coroutines.flow.FlowCollector

/** Re-emits only the [SocketEvent.NewMessage] events. */
class NewMessageFilterCollector(
    private val collector: FlowCollector<Any>
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (value is SocketEvent.NewMessage) collector.emit(value)
    }
}
