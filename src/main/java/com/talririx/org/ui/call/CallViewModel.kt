/*
 * Exposes the call screen's state and actions by passing CallManager's flows straight through and
 * forwarding most commands to it, so the manager owns the call and media state. The only state
 * kept here is a minimize flag. The UI sets it with minimize and expand. It is cleared by a
 * collector started at construction, and also directly by the reject, end and cancel actions.
 * Inviting a participant is the only action that calls ApiService first, and it needs the call
 * state to be Active.
 */
package com.talririx.org.ui.call

import android.content.Intent
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.AddToCallRequest
import com.talririx.org.data.call.CallManager
import com.talririx.org.data.call.CallState
import com.talririx.org.data.call.RemoteParticipantInfo

import dagger.hilt.android.lifecycle.HiltViewModel

import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.VideoTrack

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class CallViewModel @Inject constructor(
    private val callManager: CallManager,
    private val apiService: ApiService
) : ViewModel() {

    /**
     * This is the manager's own flow object, not a copy, so this ViewModel and any other reader
     * observe one source.
     */
    val callState: StateFlow<CallState> = callManager.callState

    // Independent minimize flag. Reset to false whenever the state leaves Active.
    private val _isMinimized = MutableStateFlow(false)
    val isMinimized: StateFlow<Boolean> = _isMinimized

    init {
        // The collector runs in viewModelScope and stops when the ViewModel is cleared. A
        // StateFlow delivers its current value first, so a non-Active state at construction clears
        // the flag at once.
        viewModelScope.launch {
            callState.collect { state ->
                if (state !is CallState.Active) _isMinimized.value = false
            }
        }
    }

    val isMicEnabled: StateFlow<Boolean>       = callManager.isMicEnabled
    val isCameraEnabled: StateFlow<Boolean>    = callManager.isCameraEnabled
    val isSpeakerEnabled: StateFlow<Boolean>    = callManager.isSpeakerEnabled
    val isScreenShareEnabled: StateFlow<Boolean> = callManager.isScreenShareEnabled

    // Video tracks
    val localVideoTrack: StateFlow<LocalVideoTrack?>   = callManager.localVideoTrack
    val remoteVideoTrack: StateFlow<VideoTrack?>       = callManager.remoteVideoTrack
    val remoteParticipants: StateFlow<List<RemoteParticipantInfo>> = callManager.remoteParticipants
    val pendingInvites: StateFlow<List<RemoteParticipantInfo>> = callManager.pendingInvites
    val stageIdentity: StateFlow<String?>              = callManager.stageIdentity
    val rejoinableCall: StateFlow<CallManager.RejoinableCall?> = callManager.rejoinableCall

    /**
     * These only write the flag. Whether a minimized layout is shown is left to whoever observes
     * isMinimized together with callState.
     */
    fun minimize() { _isMinimized.value = true }
    fun expand()   { _isMinimized.value = false }

    fun startScreenShare(mediaProjectionData: Intent) = callManager.startScreenShare(mediaProjectionData)
    fun stopScreenShare() = callManager.stopScreenShare()

    /**
     * Accepting, like starting or joining below, leaves the minimize flag unchanged. Only the
     * three ending actions clear it.
     */
    fun acceptIncoming() = callManager.acceptIncomingCall()
    /**
     * The flag is cleared before the manager is told, so it is already false without waiting for
     * the collector to see the state leave Active.
     */
    fun rejectIncoming() { _isMinimized.value = false; callManager.rejectIncomingCall() }
    fun endCall()        { _isMinimized.value = false; callManager.endCall(false) }
    /**
     * Cancelling an outgoing call is reported to the manager as cancelled, unlike endCall which
     * passes false.
     */
    fun cancelOutgoing() { _isMinimized.value = false; callManager.endCall(cancelled = true) }

    fun startOutgoing(chatId: String, peerId: String, peerName: String, peerAvatar: String?) {
        callManager.startOutgoingCall(chatId, peerId, peerName, peerAvatar)
    }

    fun joinScheduledCall(chatId: String, title: String, avatar: String?) {
        callManager.joinScheduledCall(chatId, title, avatar)
    }

    /** Chat id of the live call, or null when no call is active. */
    fun getActiveChatId(): String? = when (val s = callState.value) {
        is CallState.Active -> s.chatId
        else -> null
    }

    /**
     * Invite another user into the live call.
     * The pending invite shows locally only after the server accepted the add.
     */
    fun addToCall(targetUserId: String, targetName: String, targetAvatar: String?, onDone: (() -> Unit)? = null) {
        // Returns without launching anything, and without calling onDone, whenever callState is
        // anything other than Active.
        val chatId = getActiveChatId() ?: return
        viewModelScope.launch {
            try {
                // If this suspend call throws, the catch below skips the pending invite and
                // onDone, and the failure is only logged.
                apiService.addToCall(chatId, AddToCallRequest(targetUserId))
                callManager.addPendingInvite(targetUserId, targetName, targetAvatar)
                // This runs inside viewModelScope's coroutine, so onDone is never called after the
                // ViewModel is cleared and the scope cancelled.
                onDone?.invoke()
            } catch (e: Exception) {
                Log.e("Talririx", "addToCall failed", e)
            }
        }
    }

    /** Pin a participant to the stage. */
    fun pinParticipant(identity: String) = callManager.pinParticipant(identity)
    /** Unpin the staged participant. */
    fun unpinParticipant() = callManager.unpinParticipant()
    /** Reports the identities currently visible in the filmstrip. */
    fun onVisibleFilmstripTiles(identities: Set<String>) = callManager.onVisibleFilmstripTiles(identities)

    /**
     * These return whatever the manager returns. The resulting on/off values are read from the
     * matching flows above, not from these calls.
     */
    fun toggleMic()     = callManager.toggleMic()
    fun toggleCamera()  = callManager.toggleCamera()
    fun toggleSpeaker() = callManager.toggleSpeaker()
    fun rejoinCall() = callManager.rejoinCall()
    fun dismissRejoinableCall() = callManager.dismissRejoinableCall()
    fun switchCamera()  = callManager.switchCamera()

    /** Initializes the video renderer. */
    fun initVideoRenderer(renderer: SurfaceViewRenderer) = callManager.initVideoRenderer(renderer)
}
