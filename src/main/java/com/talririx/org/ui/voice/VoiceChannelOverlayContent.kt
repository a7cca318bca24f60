/*
 * Stores the inputs of the voice-channel overlay: names, participants, the local video track, the
 * track and pin maps, three flags, a title, ten callbacks, a width and a height. On each
 * invocation it passes them into voiceChannelOverlayContent. The Composer and Int it receives
 * follow as the last two arguments, after all captured values, so every call works with the values
 * fixed at construction.
 */
package com.talririx.org.ui.voice

import androidx.compose.runtime.Composer

import io.livekit.android.room.track.LocalVideoTrack

internal class VoiceChannelOverlayContent(
    private val name: String,
    private val participants: List<*>,
    private val userId: String,
    private val localTrack: LocalVideoTrack,
    private val tracks: Map<*, *>,
    private val pins: Map<*, *>,
    private val isLocal: Boolean,
    private val isPinned: Boolean,
    private val isScreenShare: Boolean,
    private val title: String,
    private val onClickA: () -> Unit,
    private val onClickB: () -> Unit,
    private val onClickC: () -> Unit,
    private val onClickD: () -> Unit,
    private val onClickE: () -> Unit,
    private val onClickF: () -> Unit,
    private val onPinG: (Any?) -> Unit,
    private val onClickH: () -> Unit,
    private val onSelectI: (Any?) -> Unit,
    private val onSelectJ: (Any?) -> Unit,
    private val width: Int,
    private val height: Int
) : (Composer?, Int?) -> Any? {
    /**
     * Both arguments are nullable and reach voiceChannelOverlayContent unchanged, with no check
     * here.
     */
    override fun invoke(p1: Composer?, p2: Int?): Any? {
        return voiceChannelOverlayContent(
            name,
            participants,
            userId,
            localTrack,
            tracks,
            pins,
            isLocal,
            isPinned,
            isScreenShare,
            title,
            onClickA,
            onClickB,
            onClickC,
            onClickD,
            onClickE,
            onClickF,
            onPinG,
            onClickH,
            onSelectI,
            onSelectJ,
            width,
            height,
            p1,
            p2
        )
    }
}
