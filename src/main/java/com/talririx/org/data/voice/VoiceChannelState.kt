package com.talririx.org.data.voice

/**
 * State of the voice-channel connection held by [VoiceChannelManager]; at most one channel at a
 * time.
 */
sealed class VoiceChannelState {
    data object Idle : VoiceChannelState()

    data object Connecting : VoiceChannelState()

    data class Connected(
        val communityId: String,
        val channelId: String,
        val channelName: String,
    ) : VoiceChannelState()

    /**
     * Carries only a display message; the ids of the channel that failed are not kept.
     */
    data class Error(val message: String) : VoiceChannelState()
}
