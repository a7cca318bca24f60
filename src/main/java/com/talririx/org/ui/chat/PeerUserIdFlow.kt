/*
 * Wraps a boolean flow as a flow of resolved peer ids through PeerUserIdCollector.
 */
package com.talririx.org.ui.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PeerUserIdFlow(
    private val source: Flow<Boolean>,
    private val viewModel: ChatViewModel,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(PeerUserIdCollector(collector, viewModel))
    }
}
