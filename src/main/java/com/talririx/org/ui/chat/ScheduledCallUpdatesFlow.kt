/*
 * Types a chat event flow as ScheduledCallUpdated events; each collect hands every source event to
 * ScheduledCallUpdatesFilterCollector.
 */
package com.talririx.org.ui.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScheduledCallUpdatesFlow(
    private val source: Flow<ChatViewModel.ChatWsEvent>,
) : Flow<ChatViewModel.ChatWsEvent.ScheduledCallUpdated> {
    override suspend fun collect(collector: FlowCollector<ChatViewModel.ChatWsEvent.ScheduledCallUpdated>) {
        source.collect(ScheduledCallUpdatesFilterCollector(collector))
    }
}
