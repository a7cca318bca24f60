/*
 * Bound to one message; each call asks the view model for that message's video thumbnail.
 */
package com.talririx.org.ui.chat

import com.talririx.org.data.api.dto.MessageDto

internal class VideoThumbnailRequest(
    private val viewModel: ChatViewModel,
    private val message: MessageDto
) : () -> Unit {
    override fun invoke() = viewModel.requestVideoThumbnail(message)
}
