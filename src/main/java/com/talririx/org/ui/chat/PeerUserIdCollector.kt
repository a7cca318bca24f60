/*
 * Maps each boolean, read as whether the chat is private, to a peer user id.
 */
package com.talririx.org.ui.chat

import kotlinx.coroutines.flow.FlowCollector

class PeerUserIdCollector(
    private val collector: FlowCollector<String?>,
    private val viewModel: ChatViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val isPrivateChat = value
        // Example: peerUserId null, currentUserId "u1", value true emits "u1"; value false emits
        // null.
        val resolvedPeerUserId =
            viewModel.peerUserId
                ?: if (viewModel.currentUserId != null && isPrivateChat) viewModel.currentUserId else null
        collector.emit(resolvedPeerUserId)
    }
}
