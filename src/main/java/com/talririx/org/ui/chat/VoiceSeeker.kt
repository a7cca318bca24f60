/*
 * Forwards an integer seek position to the view model's voice seeking.
 */
package com.talririx.org.ui.chat

internal class VoiceSeeker(private val viewModel: ChatViewModel) : (Int) -> Unit {
    override fun invoke(position: Int) = viewModel.seekVoice(position)
}
