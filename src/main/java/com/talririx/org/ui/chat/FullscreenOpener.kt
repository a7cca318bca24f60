/*
 * Opens the fullscreen media viewer for one message: the message id and the tapped media's url go
 * to the view model, and the state it builds replaces the shared viewer state.
 */
package com.talririx.org.ui.chat

import androidx.compose.runtime.MutableState
import com.talririx.org.data.api.dto.MediaDto
import com.talririx.org.data.api.dto.MessageDto

internal class FullscreenOpener(
    private val viewModel: ChatViewModel,
    private val message: MessageDto,
    private val fullscreenState: MutableState<FullscreenViewerState?>
) : (MediaDto) -> Unit {
    override fun invoke(media: MediaDto) {
        fullscreenState.value = viewModel.buildFullscreenState(message.id, media.url)
    }
}
