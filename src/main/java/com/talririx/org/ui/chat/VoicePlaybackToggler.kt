/*
 * Toggles voice playback for the given message through the view model.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.MessageDto

internal class VoicePlaybackToggler(private val viewModel: ChatViewModel) : (MessageDto) -> Unit {
    override fun invoke(msg: MessageDto) = viewModel.toggleVoicePlayback(msg)
}
