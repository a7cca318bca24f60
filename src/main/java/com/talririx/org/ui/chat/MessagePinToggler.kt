/*
 * Bound to one message; each call with no arguments toggles that message through the view model's
 * togglePickMessage.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.MessageDto

internal class MessagePinToggler(
    private val viewModel: ChatViewModel,
    private val message: MessageDto
) : () -> Unit {
    override fun invoke() = viewModel.togglePickMessage(message.id)
}
