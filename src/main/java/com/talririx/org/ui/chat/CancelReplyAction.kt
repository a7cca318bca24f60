/*
 * Exposes the view model's reply cancellation as a plain no-argument callback.
 */
package com.talririx.org.ui.chat

private class CancelReplyAction(private val viewModel: ChatViewModel)  : () -> Unit {
        override fun invoke() = viewModel.cancelReply()
    }
