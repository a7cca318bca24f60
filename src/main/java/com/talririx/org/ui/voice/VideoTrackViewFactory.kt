/*
 * Captures a video track, a scaling type, two flags, a function and two state holders, and builds
 * a view from them through createVideoTrackView for each Context it receives.
 */
package com.talririx.org.ui.voice

import android.content.Context

import androidx.compose.runtime.MutableState

import io.livekit.android.room.track.VideoTrack

import livekit.org.webrtc.RendererCommon

internal class VideoTrackViewFactory(
    private val function: (Any?) -> Any?,
    private val flag: Boolean,
    private val scalingType: RendererCommon.ScalingType,
    private val otherFlag: Boolean,
    private val track: VideoTrack,
    private val state: MutableState<*>,
    private val state1: MutableState<*>
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // Any argument other than a Context makes the cast throw before a view is built.
        return createVideoTrackView(
            function,
            flag,
            scalingType,
            otherFlag,
            track,
            state,
            state1,
            p1 as Context
        )
    }
}
