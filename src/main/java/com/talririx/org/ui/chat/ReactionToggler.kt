/*
 * Forwards a message and emoji pair to the view model, which toggles that reaction.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.MessageDto

internal class ReactionToggler(private val viewModel: ChatViewModel) : (MessageDto, String) -> Unit {
    override fun invoke(msg: MessageDto, emoji: String) = viewModel.toggleReaction(msg, emoji)
}
