package com.talririx.org.ui.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Filters the upstream flow down to [SocketEvent.MessageDeleted] events. */
class MessageDeletedFilterFlow(
    private val upstream: Flow<Any>
) : Flow<Any> {
    /**
     * The upstream is collected once for each downstream collection.
     */
    override suspend fun collect(collector: FlowCollector<Any>) =
        upstream.collect(MessageDeletedFilterCollector(collector))
}
