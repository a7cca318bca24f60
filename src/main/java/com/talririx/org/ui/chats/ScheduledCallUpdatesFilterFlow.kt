/*
 * Narrows an upstream flow to scheduled-call updates by wrapping each collector in
 * ScheduledCallUpdatesFilterCollector; nothing runs until collected.
 */
package com.talririx.org.ui.chats

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ScheduledCallUpdatesFilterFlow(
    private val upstream: Flow<Any>,
) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        upstream.collect(ScheduledCallUpdatesFilterCollector(collector))
    }
}
