/*
 * Starts a reply to the given message by passing it to the view model.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.MessageDto

internal class ReplyStarter(private val viewModel: ChatViewModel) : (MessageDto) -> Unit {
    override fun invoke(msg: MessageDto) = viewModel.startReply(msg)
}
