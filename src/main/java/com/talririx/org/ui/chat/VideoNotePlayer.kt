/*
 * Plays a video note by handing the message to the view model.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.MessageDto

internal class VideoNotePlayer(private val viewModel: ChatViewModel) : (MessageDto) -> Unit {
    override fun invoke(msg: MessageDto) = viewModel.playVideoNote(msg)
}
