/*
 * Detaches a video sink from its track when the owning Compose effect is disposed, so frames stop
 * reaching it.
 */
package com.talririx.org.ui.voice

import androidx.compose.runtime.DisposableEffectResult

import io.livekit.android.room.track.VideoTrack

import livekit.org.webrtc.VideoSink

private class RemoveSinkOnDispose(
    private val videoTrack: VideoTrack,
    private val sink: VideoSink,
) : DisposableEffectResult {
    override fun dispose() {
        videoTrack.removeRenderer(sink)
    }
}
