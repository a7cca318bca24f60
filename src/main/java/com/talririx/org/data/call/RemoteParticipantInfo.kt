package com.talririx.org.data.call

import io.livekit.android.room.track.VideoTrack

/**
 * Track fields stay null until that participant publishes camera or screen video.
 */
data class RemoteParticipantInfo(
    val identity: String,
    val name: String,
    val avatar: String? = null,
    val cameraTrack: VideoTrack? = null,
    val screenTrack: VideoTrack? = null,
    val isSpeaking: Boolean = false,
    /** Whether this participant's microphone is currently muted. */
    val isMuted: Boolean = false,
    /** True for a pending invite: the participant is invited and not connected yet. */
    val isInvited: Boolean = false,
)
