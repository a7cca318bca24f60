/*
 * Turns the view model's user-typing notification into a no-argument callback for UI events.
 */
package com.talririx.org.ui.chat

internal class UserTypingAction(private val viewModel: ChatViewModel) : () -> Unit {
    override fun invoke() = viewModel.onUserTyping()
}
