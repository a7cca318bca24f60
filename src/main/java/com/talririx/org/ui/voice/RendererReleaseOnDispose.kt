/*
 * Tears down a renderer when a Compose effect is disposed, reading both states at that moment so
 * the latest renderer and track are used.
 */
package com.talririx.org.ui.voice

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.track.VideoTrack

internal class RendererReleaseOnDispose(
    private val currentRendererState: MutableState<SurfaceViewRenderer?>,
    private val currentTrackState: MutableState<VideoTrack?>,
) : DisposableEffectResult {
    override fun dispose() {
        val renderer = currentRendererState.value
        // With no renderer there is nothing to detach or release.
        if (renderer != null) {
            val track = currentTrackState.value
            track?.removeRenderer(renderer)
            renderer.release()
        }
    }
}
