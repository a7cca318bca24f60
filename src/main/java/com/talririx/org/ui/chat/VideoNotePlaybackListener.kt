/*
 * On a Media3 player reaching STATE_ENDED, asks the view model for the next video note or stop.
 */
package com.talririx.org.ui.chat

import androidx.media3.common.Player

class VideoNotePlaybackListener(
    private val viewModel: ChatViewModel,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            viewModel.playNextVideoNoteOrStop()
        }
    }
}
