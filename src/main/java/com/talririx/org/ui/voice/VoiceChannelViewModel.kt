/*
 * Exposes a voice channel session to the UI by forwarding every flow and action to the
 * VoiceChannelManager that Hilt injects. The view model adds no state or logic of its own. The
 * exposed flows are the manager's own instances, so collectors see its updates directly, and each
 * action returns whatever the manager does. Any rules on call order are the manager's, not this
 * class's.
 */
package com.talririx.org.ui.voice

import android.content.Intent

import androidx.lifecycle.ViewModel

import com.talririx.org.data.api.dto.VoiceMemberDto
import com.talririx.org.data.voice.VoiceChannelManager
import com.talririx.org.data.voice.VoiceChannelState

import dagger.hilt.android.lifecycle.HiltViewModel

import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.VideoTrack

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class VoiceChannelViewModel
    @Inject
    constructor(
        private val manager: VoiceChannelManager,
    ) : ViewModel() {
        // Each field is read from the manager once, at construction, and then keeps that flow
        // instance for the view model's lifetime.
        val state: StateFlow<VoiceChannelState> = manager.state
        val isMicEnabled: StateFlow<Boolean> = manager.isMicEnabled
        val isCameraEnabled: StateFlow<Boolean> = manager.isCameraEnabled
        val isScreenShareEnabled: StateFlow<Boolean> = manager.isScreenShareEnabled
        val voiceMembers: StateFlow<List<VoiceMemberDto>> = manager.voiceMembers
        val localVideoTrack: StateFlow<LocalVideoTrack?> = manager.localVideoTrack
        // Keyed by user id; a participant without a camera or screen track has no entry.
        val remoteCameraTracks: StateFlow<Map<String, VideoTrack>> = manager.remoteCameraTracks
        // Keyed the same way as the camera map. VoiceParticipantItem looks here before the camera
        // map for each user.
        val remoteScreenTracks: StateFlow<Map<String, VideoTrack>> = manager.remoteScreenTracks
        val isMinimized: StateFlow<Boolean> = manager.isMinimized
        val stageIdentity: StateFlow<String?> = manager.stageIdentity

        // The intent is passed through unchanged, and the view model does not check it.
        fun startScreenShare(intent: Intent) {
            manager.startScreenShare(intent)
        }

        fun stopScreenShare() {
            manager.stopScreenShare()
        }

        fun pinParticipant(identity: String) {
            manager.pinParticipant(identity)
        }

        fun unpinParticipant() {
            manager.unpinParticipant()
        }

        fun onVisibleFilmstripTiles(identities: Set<String>) {
            manager.onVisibleFilmstripTiles(identities)
        }

        fun join(
            communityId: String,
            channelId: String,
            channelName: String,
        ) {
            manager.join(communityId, channelId, channelName)
        }

        fun toggleMic() {
            manager.toggleMic()
        }

        fun toggleCamera() {
            manager.toggleCamera()
        }

        fun switchCamera() {
            manager.switchCamera()
        }

        fun minimize() {
            manager.minimize()
        }

        fun expand() {
            manager.expand()
        }

        // Reads the manager's value on each call rather than caching it, so it follows any change
        // there.
        fun getCurrentUserId(): String {
            return manager.currentUserId
        }

        fun leave() {
            manager.leave()
        }

        // Hands the renderer to the manager, and the view model keeps no reference to it.
        fun initVideoRenderer(r: SurfaceViewRenderer) {
            manager.initVideoRenderer(r)
        }
    }
