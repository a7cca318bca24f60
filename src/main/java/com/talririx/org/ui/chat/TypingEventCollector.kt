/*
 * Receives socket events and passes typing starts and stops to the view model as true or false;
 * other events are ignored.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.socket.SocketEvent

import kotlinx.coroutines.flow.FlowCollector

internal class TypingEventCollector(
    private val viewModel: ChatViewModel,
) : FlowCollector<SocketEvent> {
    override suspend fun emit(event: SocketEvent) {
        when (event) {
            is SocketEvent.TypingStarted -> {
                // Only events for this chatId from another user count, so the current user's own
                // typing never sets the indicator.
                if (event.chatId == viewModel.chatId && event.userId != viewModel.currentUserId) {
                    viewModel.updateTypingState(true)
                }
            }
            is SocketEvent.TypingStopped -> {
                if (event.chatId == viewModel.chatId && event.userId != viewModel.currentUserId) {
                    viewModel.updateTypingState(false)
                }
            }
            else -> Unit
        }
    }
}
