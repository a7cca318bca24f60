/*
 * MessageDeletedFilterFlow wraps its downstream collector in this class. Values of any other type
 * are dropped without reaching that collector.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.socket.SocketEvent
import kotlinx.coroutines.flow.FlowCollector

/** Re-emits only the [SocketEvent.MessageDeleted] events. */
class MessageDeletedFilterCollector(
    private val collector: FlowCollector<Any>
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (value is SocketEvent.MessageDeleted) collector.emit(value)
    }
}
