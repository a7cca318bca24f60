package com.talririx.org.ui.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Filters the upstream flow down to [SocketEvent.NewMessage] events. */
class NewMessageFilterFlow(
    private val upstream: Flow<Any>
) : Flow<Any> {
    /**
     * Each collection wraps the given collector, so filtering happens per collector.
     */
    override suspend fun collect(collector: FlowCollector<Any>) =
        upstream.collect(NewMessageFilterCollector(collector))
}
