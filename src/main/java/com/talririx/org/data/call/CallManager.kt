/*
 * Runs one voice or video call at a time over LiveKit and exposes its progress as StateFlows for
 * the UI. Requests enter from two sides: user actions such as start, accept, reject and end, and
 * server socket events passed in by SocketEventCollector. connectToRoom fetches a token, switches
 * the audio mode, then creates and connects the room and publishes audio. The call then goes
 * Active, or waits for the callee to join. Room events then update the participant list, tracks
 * and speaker timings, which drive recomputeStage and updateSelectiveSubscriptions.
 * disconnectFromRoom resets all of this shared state and restores the audio settings; coroutines
 * launched here run on the main dispatcher.
 */
package com.talririx.org.data.call

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.util.Log
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.SendMessageRequest
import com.talririx.org.data.repository.CallRepository
import com.talririx.org.data.socket.SocketEvent
import com.talririx.org.data.socket.SocketManager
import dagger.hilt.android.qualifiers.ApplicationContext
import io.livekit.android.LiveKit
import io.livekit.android.events.RoomEvent
import io.livekit.android.events.collect
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.RemoteTrackPublication
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livekit.org.webrtc.CameraVideoCapturer
import retrofit2.HttpException

/**
 * Manages the lifecycle of LiveKit calls (1:1 and group).
 *
 * Audio is published at connection time; [_callState] becomes [CallState.Active] only
 * after the microphone is enabled. Video is optional.
 */
@Singleton
class CallManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val callRepository: CallRepository,
    private val socketManager: SocketManager,
    private val apiService: ApiService
) {
    /**
     * Lives as long as the singleton and nothing here cancels it. SupervisorJob keeps one failed
     * child coroutine from cancelling the others, such as the socket collector or the timers.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    init {
        // Listen to socket events for the whole lifetime of the manager.
        scope.launch {
            // The collector turns each socket event into a call on this manager, so server-side
            // call signals reach the state machine only through this subscription.
            socketManager.events.collect(SocketEventCollector(this@CallManager))
        }
    }

    /**
     * Normal path is Idle → Incoming or Outgoing → Active → Ended → Idle, with the final step
     * after two seconds. A failure while connecting, a reject or an answer on another device
     * returns straight to Idle.
     */
    private val _callState = MutableStateFlow<CallState>(CallState.Idle)
    val callState: StateFlow<CallState> = _callState.asStateFlow()

    /**
     * A recently-ended call the user can rejoin within the grace window.
     * Survives the [CallState] round-trip Idle reset; cleared on explicit dismiss,
     * rejoin, or after the grace window times out.
     */
    data class RejoinableCall(
        val chatId: String,
        val peerId: String,
        val peerName: String,
        val peerAvatar: String?
    )

    /**
     * Only endCall sets this, and only when it leaves an Active call that counts as multi-party.
     */
    private val _rejoinableCall = MutableStateFlow<RejoinableCall?>(null)
    val rejoinableCall: StateFlow<RejoinableCall?> = _rejoinableCall.asStateFlow()

    /**
     * Flipped at once by toggleMic before the room call finishes. disconnectFromRoom resets it to
     * true, so each new call starts with the microphone on.
     */
    private val _isMicEnabled = MutableStateFlow(true)
    val isMicEnabled: StateFlow<Boolean> = _isMicEnabled.asStateFlow()

    private val _isCameraEnabled = MutableStateFlow(false)
    val isCameraEnabled: StateFlow<Boolean> = _isCameraEnabled.asStateFlow()

    private val _isScreenShareEnabled = MutableStateFlow(false)
    val isScreenShareEnabled: StateFlow<Boolean> = _isScreenShareEnabled.asStateFlow()

    /**
     * Set from the TrackPublished event for our own camera and cleared when that publication is
     * removed, rather than being set directly by toggleCamera.
     */
    private val _localVideoTrack = MutableStateFlow<LocalVideoTrack?>(null)
    val localVideoTrack: StateFlow<LocalVideoTrack?> = _localVideoTrack.asStateFlow()

    /**
     * Holds the most recently subscribed remote video track from any participant. It is cleared
     * only when that same instance is unsubscribed.
     */
    private val _remoteVideoTrack = MutableStateFlow<VideoTrack?>(null)
    val remoteVideoTrack: StateFlow<VideoTrack?> = _remoteVideoTrack.asStateFlow()

    /**
     * One entry per identity. addOrUpdateRemoteParticipant replaces an entry by removing it and
     * appending the new copy, so an updated participant moves to the end of the list.
     */
    private val _remoteParticipants = MutableStateFlow<List<RemoteParticipantInfo>>(emptyList())
    val remoteParticipants: StateFlow<List<RemoteParticipantInfo>> = _remoteParticipants.asStateFlow()

    /** Identity currently shown on the stage. */
    private val _stageIdentity = MutableStateFlow<String?>(null)
    /**
     * May hold the local participant's identity when stageFallbackIdentity finds no remote
     * participant.
     */
    val stageIdentity: StateFlow<String?> = _stageIdentity.asStateFlow()

    /** Continuous active-speaker measurement (since when + last spoken), for stable stage decisions. */
    private val speakerSince = mutableMapOf<String, Long>()
    /**
     * Unlike speakerSince, entries here stay after a participant stops talking, so recomputeStage
     * can measure how long the current stage holder has been silent.
     */
    private val lastSpokeAt = mutableMapOf<String, Long>()
    /**
     * Zero means no switch has happened yet, so the first audio-driven switch passes the cooldown
     * check at once.
     */
    private var lastStageSwitchAt = 0L
    /**
     * Honoured by recomputeStage only while a remote participant with this identity is in the
     * room; otherwise it is kept but ignored.
     */
    private var pinnedIdentity: String? = null
    // Filmstrip identities whose video stays subscribed in addition to the stage.
    private val visibleFilmstripIds = mutableSetOf<String>()

    /**
     * People invited into the call who have not joined yet. An entry leaves on join, on decline,
     * or 30 seconds after it was added.
     */
    private val _pendingInvites = MutableStateFlow<List<RemoteParticipantInfo>>(emptyList())
    val pendingInvites: StateFlow<List<RemoteParticipantInfo>> = _pendingInvites.asStateFlow()

    /** Current speaker state — false = earpiece, true = speaker */
    private val _isSpeakerEnabled = MutableStateFlow(false)
    val isSpeakerEnabled: StateFlow<Boolean> = _isSpeakerEnabled.asStateFlow()

    // Audio management
    private val audioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Non-null from the assignment in connectToRoom until disconnectFromRoom. Callers test it for
     * null after connecting to learn whether the call was torn down meanwhile.
     */
    private var room: io.livekit.android.room.Room? = null
    /** Chat of a connected outgoing call that waits for the callee to join before going Active. */
    private var awaitingAnswerChatId: String? = null
    /**
     * Kept so a second accept cannot start while the first is still connecting.
     */
    private var acceptJob: Job? = null
    /**
     * Collects the current room's events; replaced on each connect and cancelled on disconnect.
     */
    private var roomEventsJob: Job? = null
    /**
     * Caller's 50-second no-answer timer; cancelled once the call becomes Active or ends.
     */
    private var outgoingRingTimeoutJob: Job? = null
    /**
     * Callee's ring timer, which auto-rejects an unanswered incoming call.
     */
    private var ringTimeoutJob: Job? = null
    /**
     * Resets Ended to Idle; cancelled and restarted on every new Ended state.
     */
    private var endedJob: Job? = null
    /** Rejoin grace-window timer. */
    private var rejoinableCallTimeoutJob: Job? = null
    /**
     * Set true only by startOutgoingCall. It decides whether the summary message is sent and
     * whether connectToRoom waits for the callee.
     */
    private var isCallInitiator = false
    /** True while the ongoing call is a scheduled meeting. */
    private var isMeetingCall = false
    /** AudioManager mode saved on connect, restored on disconnect. */
    private var previousAudioMode = AudioManager.MODE_NORMAL
    /**
     * Saved beside previousAudioMode and overwritten on every connect.
     */
    private var previousSpeakerphoneOn = false

    /**
     * The three timing constants work together in recomputeStage. A speaker must talk for 2.5 s to
     * take the stage, the stage stays on a silent speaker for up to 6 s, and audio-driven switches
     * are at least 4 s apart.
     */
    companion object {
        private const val TAG = "Talririx"
        private const val SPEAKER_HOLD_MS = 2_500L   // continuous speech needed to take the stage
        private const val SILENCE_TIMEOUT_MS = 6_000L // linger on the last speaker before yielding
        private const val SWITCH_COOLDOWN_MS = 4_000L // min gap between audio-driven stage switches
    }

    /**
     * Replacing the info restarts the 180-second (three-minute) window, so only the latest ended
     * call is offered and only one timer runs.
     */
    private fun setRejoinableCall(info: RejoinableCall) {
        _rejoinableCall.value = info
        rejoinableCallTimeoutJob?.cancel()
        rejoinableCallTimeoutJob = scope.launch {
            delay(180_000L)
            _rejoinableCall.value = null
        }
    }

    /**
     * Cancels the timer first so it cannot clear a later rejoinable call by mistake.
     */
    fun dismissRejoinableCall() {
        rejoinableCallTimeoutJob?.cancel()
        _rejoinableCall.value = null
    }

    /** Reconnect to a recently-ended call before its grace window closes. No-op outside Idle. */
    fun rejoinCall() {
        // Needs both saved info and an Idle state; otherwise nothing happens and the info is kept.
        val info = _rejoinableCall.value ?: return
        if (_callState.value !is CallState.Idle) return
        rejoinableCallTimeoutJob?.cancel()
        _rejoinableCall.value = null
        // isCallInitiator is left as endCall set it (false), so connectToRoom goes Active right
        // after connecting instead of waiting for someone to join, and no summary is written
        // later.
        _callState.value = CallState.Outgoing(info.chatId, info.peerId, info.peerName, info.peerAvatar)
        scope.launch {
            try {
                connectToRoom(info.chatId, info.peerId, info.peerName, info.peerAvatar)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.e("Talririx", "📞 Rejoin failed: ${e.message}", e)
                _callState.value = CallState.Idle
            }
        }
    }

    /**
     * Join a scheduled meeting's room (keyed by chatId). Sets the [CallState.Outgoing]
     * state first, then connects. Mirrors [rejoinCall].
     */
    fun joinScheduledCall(chatId: String, title: String, avatar: String?) {
        // Only starts from Idle, and clears any rejoin offer first because a new call replaces it.
        if (_callState.value !is CallState.Idle) return
        dismissRejoinableCall()
        isCallInitiator = false
        // Marks a meeting. A meeting is not ended when the room empties, it becomes rejoinable on
        // leave, and leaving it does not call the end-call API.
        isMeetingCall = true
        // The chat id also fills the peer id slot, since a meeting has no single peer.
        _callState.value = CallState.Outgoing(chatId, chatId, title, avatar)
        scope.launch {
            try {
                connectToRoom(chatId, chatId, title, avatar)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.e("Talririx", "📞 Join scheduled call failed: ${e.message}", e)
                _callState.value = CallState.Idle
            }
        }
    }

    /**
     * Entry point for a ring from the socket. A ring that arrives while any call is in progress,
     * including one that is still ending, is dropped without telling the server.
     */
    fun onIncomingCall(
        chatId: String,
        callerId: String,
        callerName: String,
        callerAvatar: String?,
        isAddToCall: Boolean = false,
        isScheduledCall: Boolean = false
    ) {
        if (_callState.value !is CallState.Idle) {
            Log.w("Talririx", "📞 Incoming call ignored — already in call")
            return
        }
        Log.i("Talririx", "📞 Incoming call from $callerName")
        // A fresh ring means the prior call (if any) is no longer rejoinable.
        dismissRejoinableCall()
        _callState.value = CallState.Incoming(
            chatId, callerId, callerName, callerAvatar, isAddToCall, isScheduledCall
        )

        ringTimeoutJob?.cancel()
        ringTimeoutJob = scope.launch {
            // Invitations into a running call ring for 30 s and ordinary calls for 45 s.
            val timeoutMs = if (isAddToCall) 30_000L else 45_000L
            delay(timeoutMs)
            val s = _callState.value
            // Rejects only if this same chat is still ringing, so a timer left from an earlier
            // ring cannot reject a newer call.
            if (s is CallState.Incoming && s.chatId == chatId) {
                rejectIncomingCall()
            }
        }
    }

    /**
     * Another device answered this call. Stop ringing locally without rejecting
     * or ending the call.
     */
    fun onCallAnsweredElsewhere(chatId: String) {
        // Acts only while this device rings for the same chat. It goes straight to Idle, skipping
        // Ended, and makes no API call.
        val s = _callState.value
        if (s !is CallState.Incoming || s.chatId != chatId) return
        Log.i("Talririx", "📞 Answered on another device — stopping local ringing")
        ringTimeoutJob?.cancel()
        _callState.value = CallState.Idle
    }

    /**
     * Posts a system message to the chat; only the caller's device sends it, so each call gets at
     * most one summary. Missed wins over connected. For example, durationSec 125 gives min 2 and
     * sec 5, shown as 2:05. The send is fire-and-forget and a failure is only logged.
     */
    private fun sendCallSummaryMessage(chatId: String, wasConnected: Boolean, durationSec: Long, missed: Boolean) {
        if (!isCallInitiator) return   // only sender writes the summary
        val content = when {
            missed -> "📞 Пропущенный звонок"
            wasConnected -> {
                val min = durationSec / 60
                val sec = durationSec % 60
                "📞 Звонок · $min:${sec.toString().padStart(2, '0')}"
            }
            else -> "📞 Вызов отменён"
        }
        scope.launch {
            try {
                apiService.sendMessage(
                    SendMessageRequest(chatId, "system", content, false)
                )
            } catch (e: Exception) {
                Log.e("Talririx", "📞 Call summary message failed: ${e.message}", e)
            }
        }
    }

    /**
     * Remote peer ended the call. Transition to [CallState.Ended] at once, then tear the
     * room down in the background.
     */
    fun onRemoteCallEnded(chatId: String, cancelled: Boolean, missed: Boolean = false) {
        // Server says the call ended. Events for another chat, or while Idle or already Ended, are
        // ignored.
        val current = _callState.value
        if (current is CallState.Idle || current is CallState.Ended) return
        val currentChatId = when (current) {
            is CallState.Active -> current.chatId
            is CallState.Outgoing -> current.chatId
            is CallState.Incoming -> current.chatId
            else -> null
        }
        // Events for a chat other than the current call are ignored.
        if (currentChatId != chatId) return
        Log.i("Talririx", "📞 Remote ended call, cancelled=$cancelled, missed=$missed")
        outgoingRingTimeoutJob?.cancel()
        ringTimeoutJob?.cancel()
        val wasConnected = current is CallState.Active
        val durationMs = if (current is CallState.Active)
            // Only an Active call has a start time; any other state reports a duration of 0.
            System.currentTimeMillis() - current.startedAt else 0L

        transitionToEnded(chatId, cancelled, durationMs)
        // Must run before isCallInitiator is reset on the next line, because the summary reads
        // that flag.
        sendCallSummaryMessage(chatId, wasConnected, durationMs / 1000, missed)
        isCallInitiator = false

        // Teardown runs after the state has already moved to Ended, so the UI reacts at once.
        scope.launch { disconnectFromRoom() }
    }

    /**
     * Shows Ended for two seconds, then returns to Idle. The delayed reset happens only if the
     * state is still Ended, so a call started in that window is not wiped.
     */
    private fun transitionToEnded(chatId: String, cancelled: Boolean, durationMs: Long) {
        endedJob?.cancel()
        _callState.value = CallState.Ended(chatId, cancelled, durationMs)
        endedJob = scope.launch {
            delay(2_000)
            if (_callState.value is CallState.Ended) {
                _callState.value = CallState.Idle
                Log.i("Talririx", "📞 State reset to Idle")
            }
        }
    }

    /**
     * The state stays Incoming while connecting. Because this side is not the initiator,
     * connectToRoom sets Active itself. The server is told of the answer only after the room is
     * joined.
     */
    fun acceptIncomingCall() {
        val s = _callState.value as? CallState.Incoming ?: return
        // A second accept while the first is still connecting is ignored.
        if (acceptJob?.isActive == true) return
        ringTimeoutJob?.cancel()
        dismissRejoinableCall()
        isMeetingCall = s.isScheduledCall
        acceptJob = scope.launch {
            try {
                connectToRoom(s.chatId, s.callerId, s.callerName, s.callerAvatar)
                // A call that ended while connecting kept no room and is not answered.
                if (room == null) return@launch
                // Scheduled meetings have no pending call to accept on the server.
                if (!s.isScheduledCall) {
                    callRepository.acceptCall(s.chatId)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: HttpException) {
                // 409 means another device won the answer race, so it is logged as info rather
                // than as an error. Either way the room is dropped and the state returns to Idle.
                if (e.code() == 409) {
                    Log.i(TAG, "📞 Accept race lost — already answered elsewhere")
                } else {
                    Log.e(TAG, "📞 Accept failed: ${e.message}", e)
                }
                disconnectFromRoom()
                _callState.value = CallState.Idle
            } catch (e: Exception) {
                Log.e("Talririx", "📞 Accept failed: ${e.message}", e)
                disconnectFromRoom()
                _callState.value = CallState.Idle
            }
        }
    }

    /**
     * Called by the user and by the ring timeout. If nothing is ringing it just forces Idle.
     */
    fun rejectIncomingCall() {
        val state = _callState.value
        if (state !is CallState.Incoming) {
            _callState.value = CallState.Idle
            return
        }
        ringTimeoutJob?.cancel()

        Log.i(TAG, "📞 Rejecting incoming call from ${state.callerName}")

        scope.launch {
            try {
                when {
                    // An invite into a running call, or a meeting, is declined as an invite. An
                    // ordinary call is ended on the server as missed.
                    state.isAddToCall -> callRepository.declineInvite(state.chatId)
                    state.isScheduledCall -> callRepository.declineInvite(state.chatId)
                    else -> callRepository.endCall(state.chatId, missed = true)
                }
            } catch (e: Exception) {
                Log.e(TAG, "📞 Reject API failed: ${e.message}", e)
            }

            // The state stays Incoming until the request finishes and becomes Idle even if the
            // request fails.
            _callState.value = CallState.Idle
        }
    }

    /**
     * Caller side: connects to the room first and only then invites, so the callee never joins an
     * empty room.
     */
    fun startOutgoingCall(chatId: String, peerId: String, peerName: String, peerAvatar: String?) {
        if (_callState.value !is CallState.Idle) return
        // Initiating a call clears any prior rejoin grace window.
        dismissRejoinableCall()
        isCallInitiator = true
        isMeetingCall = false
        _callState.value = CallState.Outgoing(chatId, peerId, peerName, peerAvatar)

        outgoingRingTimeoutJob?.cancel()
        // After 50 s without an answer the call is ended as missed. Because isCallInitiator is
        // still true, a missed-call summary is posted.
        outgoingRingTimeoutJob = scope.launch {
            delay(50_000)
            val s = _callState.value
            if (s is CallState.Outgoing && s.chatId == chatId) {
                // Ends as missed only if the same chat is still Outgoing when the timer fires.
                endCall(cancelled = false, missed = true)
            }
        }

        scope.launch {
            try {
                // Connect to the LiveKit room before notifying the callee.
                connectToRoom(chatId, peerId, peerName, peerAvatar)
                // A call hung up while connecting kept no room and is not announced.
                if (room == null) return@launch

                // Then notify the callee.
                callRepository.inviteCall(chatId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // A failure in the token fetch, the connect or the invite drops any room and
                // returns to Idle without sending a summary.
                Log.e("Talririx", "📞 Outgoing call failed: ${e.message}", e)
                disconnectFromRoom()
                _callState.value = CallState.Idle
            }
        }
    }

    /**
     * Local hang-up. For example, an Active call started 65 000 ms ago gives a summary of 1:05.
     * Outgoing and Incoming calls report 0 and count as not connected, so the summary shows as
     * cancelled unless missed is set.
     */
    fun endCall(cancelled: Boolean = false, missed: Boolean = false) {
        val current = _callState.value
        if (current is CallState.Idle || current is CallState.Ended) return

        val chatId = when (current) {
            is CallState.Active -> current.chatId
            is CallState.Outgoing -> current.chatId
            is CallState.Incoming -> current.chatId
            else -> return
        }
        // Must be read before transitionToEnded replaces the state.
        val wasConnected = current is CallState.Active
        outgoingRingTimeoutJob?.cancel()
        ringTimeoutJob?.cancel()
        val durationMs = if (current is CallState.Active)
            System.currentTimeMillis() - current.startedAt else 0L

        transitionToEnded(chatId, cancelled, durationMs)
        sendCallSummaryMessage(chatId, wasConnected, durationMs / 1000, missed)

        isCallInitiator = false

        // A meeting, or a call with more than one other party, stays rejoinable after we leave it.
        val isMultiParty = isMeetingCall ||
            _remoteParticipants.value.size + _pendingInvites.value.size > 1
        // Reset only after the multi-party check on the line above has read it.
        isMeetingCall = false
        // Only a call that was actually connected can be rejoined.
        if (isMultiParty && current is CallState.Active) {
            setRejoinableCall(
                RejoinableCall(current.chatId, current.peerId, current.peerName, current.peerAvatar)
            )
        }

        scope.launch {
            runCatching {
                // Multi-party calls skip the end request, so others can stay in the room. Any
                // failure is only logged and the local disconnect still runs.
                if (!isMultiParty) callRepository.endCall(chatId)
            }
                .onFailure { Log.w("Talririx", "📞 End call failed (non-fatal): ${it.message}") }
            disconnectFromRoom()
        }
    }

    /**
     * Shared by every way of joining. A token failure throws before the audio mode or room is
     * touched. After connecting it seeds the participants already in the room. It then checks that
     * the call is still wanted, and finally goes Active or waits for the callee.
     */
    private suspend fun connectToRoom(chatId: String, peerId: String, peerName: String, peerAvatar: String?) {
        val tokenResponse = callRepository.getCallToken(chatId)

        // The previous audio settings are saved on every connect, so disconnectFromRoom restores
        // what was in place before this call.
        previousAudioMode = audioManager.mode
        previousSpeakerphoneOn = audioManager.isSpeakerphoneOn
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isSpeakerphoneOn = false  // default = earpiece
        _isSpeakerEnabled.value = false
        Log.i("Talririx", "📞 AudioManager: MODE_IN_COMMUNICATION, speaker=false")

        Log.i("Talririx", "📞 Got LiveKit token, room=${tokenResponse.roomName}, url=${tokenResponse.url}")
        // Room creation runs off the main thread; the rest of the method resumes on Main.
        val room = withContext(Dispatchers.IO) {
            LiveKit.create(context)
        }
        this.room = room

        roomEventsJob?.cancel()
        // Collection starts before connect so events raised during the connect are not missed.
        roomEventsJob = scope.launch {
            room.events.collect { event ->
                handleRoomEvent(event)
            }
        }

        withContext(Dispatchers.IO) {
            room.connect(
                url = tokenResponse.url,
                token = tokenResponse.token
            )
        }

        // Enable microphone — actually starts capturing and publishing audio
        room.localParticipant.setMicrophoneEnabled(true)
        _isMicEnabled.value = true
        Log.i("Talririx", "📞 Microphone enabled, audio published")

        // Check if remote participants are already in the room (e.g. callee side)
        for ((_, remoteParticipant) in room.remoteParticipants) {
            // Participants without an identity cannot be tracked or put on stage, so they are
            // skipped.
            val identity = remoteParticipant.identity?.value ?: continue
            var cameraTrack: VideoTrack? = null
            var screenTrack: VideoTrack? = null
            // If a participant has several publications from one source, the last one seen wins.
            remoteParticipant.videoTrackPublications.forEach { (pub, track) ->
                when (pub.source) {
                    Track.Source.CAMERA -> cameraTrack = track as? VideoTrack
                    Track.Source.SCREEN_SHARE -> screenTrack = track as? VideoTrack
                    else -> {}
                }
            }
            addOrUpdateRemoteParticipant(
                identity = identity,
                name = remoteParticipant.name ?: identity,
                cameraTrack = cameraTrack,
                screenTrack = screenTrack,
            )
        }

        // A call that ended or moved on while connecting does not keep this room.
        val current = _callState.value
        // While connecting, the call may have been ended, declined, or replaced by another chat.
        // In that case the state is no longer Incoming or Outgoing for this chat, and the new room
        // is dropped.
        val stillWanted = (current is CallState.Outgoing && current.chatId == chatId) ||
            (current is CallState.Incoming && current.chatId == chatId)
        if (!stillWanted) {
            // The identity check makes sure only this room is torn down, not one set up by a newer
            // connect.
            if (this.room === room) disconnectFromRoom()
            return
        }

        // Start foreground service to keep process alive during call
        CallForegroundService.start(context, peerName)

        // The caller stays Outgoing, with its ring timer running, until the callee joins the room.
        if (isCallInitiator && current is CallState.Outgoing && _remoteParticipants.value.isEmpty()) {
            // ParticipantConnected completes the move to Active when the callee arrives; until
            // then the 50-second timer can still end the call.
            awaitingAnswerChatId = chatId
            return
        }

        // Both ring timers stop once the call is Active.
        outgoingRingTimeoutJob?.cancel()
        ringTimeoutJob?.cancel()

        _callState.value = CallState.Active(
            chatId = chatId,
            peerId = peerId,
            peerName = peerName,
            peerAvatar = peerAvatar,
            startedAt = System.currentTimeMillis()
        )
        // Picks an initial stage from the participants seeded above.
        recomputeStage()
    }

    /**
     * Runs on Main inside roomEventsJob. It keeps the participant list, tracks, speaker timings
     * and stage in step with the room, and it ends a two-party call when the last other person
     * leaves.
     */
    private fun handleRoomEvent(event: RoomEvent) {
        when (event) {
            is RoomEvent.ParticipantConnected -> {
                val participant = event.participant
                val identity = participant.identity
                Log.i("Talririx", "📞 Participant connected: $identity")
                if (identity != null) {
                    // The person who joined is no longer pending, so their invite tile is removed.
                    removePendingInvite(identity.value)
                    addOrUpdateRemoteParticipant(
                        identity = identity.value,
                        name = participant.name ?: identity.value
                    )
                    recomputeStage()
                    // The callee joining turns a waiting outgoing call Active.
                    val s = _callState.value
                    // Only the chat waiting for an answer goes Active. Clearing the marker keeps
                    // later joins from resetting startedAt.
                    if (s is CallState.Outgoing && s.chatId == awaitingAnswerChatId) {
                        awaitingAnswerChatId = null
                        outgoingRingTimeoutJob?.cancel()
                        _callState.value = CallState.Active(
                            chatId = s.chatId,
                            peerId = s.peerId,
                            peerName = s.peerName,
                            peerAvatar = s.peerAvatar,
                            startedAt = System.currentTimeMillis()
                        )
                    }
                }
            }

            is RoomEvent.ParticipantDisconnected -> {
                val participant = event.participant
                val identity = participant.identity?.value
                Log.i("Talririx", "📞 Participant disconnected: $identity")
                if (identity != null) {
                    // A departed participant's entry, speaker timings, filmstrip visibility, pin
                    // and stage slot are all dropped before the stage is recomputed.
                    _remoteParticipants.value = _remoteParticipants.value.filter {
                        it.identity != identity
                    }
                    speakerSince.remove(identity)
                    lastSpokeAt.remove(identity)
                    visibleFilmstripIds.remove(identity)
                    if (identity == pinnedIdentity) pinnedIdentity = null
                    if (identity == _stageIdentity.value) _stageIdentity.value = null
                    recomputeStage()
                }

                // If no participants remain and no pending invites, disconnect
                if (_remoteParticipants.value.isEmpty() && _pendingInvites.value.isEmpty() && !isMeetingCall) {
                    // Runs even when the departed participant had no identity. Once nobody remains
                    // or is invited in a non-meeting call, the call ends as not cancelled.
                    val current = _callState.value
                    // Only an Active call ends here; an Outgoing call still waiting for its callee
                    // is left alone.
                    if (current is CallState.Active) {
                        val durationMs = System.currentTimeMillis() - current.startedAt
                        transitionToEnded(current.chatId, false, durationMs)
                        scope.launch { disconnectFromRoom() }
                    }
                }
            }

            is RoomEvent.TrackSubscribed -> {
                val publication = event.publication
                val track = event.track
                val participant = event.participant
                val identity = participant.identity?.value
                val source = publication.source
                Log.i("Talririx", "📞 Track subscribed: kind=${track.kind} source=$source from $identity")

                // Audio tracks need no state here. Each video track becomes remoteVideoTrack, so
                // the latest subscription wins.
                if (identity != null && track is VideoTrack) {
                    _remoteVideoTrack.value = track
                    val isScreenShare = source == Track.Source.SCREEN_SHARE
                    // The slot for the other source is passed as null, which
                    // addOrUpdateRemoteParticipant treats as "keep the existing track".
                    addOrUpdateRemoteParticipant(
                        identity = identity,
                        name = participant.name ?: identity,
                        cameraTrack = if (!isScreenShare) track else null,
                        screenTrack = if (isScreenShare) track else null,
                    )
                    recomputeStage()
                    // A newly subscribed track may belong to someone off stage and not visible, so
                    // the subscription rules are applied again.
                    updateSelectiveSubscriptions()
                }
            }

            is RoomEvent.TrackPublished -> {
                val publication = event.publication
                val participant = event.participant
                val track = publication.track
                // Compared by reference to tell our own publications from remote ones.
                val isLocal = participant === room?.localParticipant
                Log.i("Talririx", "📞 TrackPublished: kind=${track?.kind} source=${publication.source} isLocal=$isLocal")
                // Only our camera feeds localVideoTrack; a local screen-share publication does
                // not.
                if (isLocal && track is LocalVideoTrack && publication.source == Track.Source.CAMERA) {
                    _localVideoTrack.value = track
                    Log.i("Talririx", "📞 Local video track set from publish event")
                }
            }

            is RoomEvent.TrackUnpublished -> {
                val publication = event.publication
                val participant = event.participant
                val isLocal = participant === room?.localParticipant
                Log.i("Talririx", "📞 TrackUnpublished: source=${publication.source} isLocal=$isLocal")
                // Unpublishing the local camera, as toggleCamera does, clears the preview here.
                if (isLocal && publication.source == Track.Source.CAMERA) _localVideoTrack.value = null
                // Keeps the screen-share flag false when the share ends by any route.
                if (isLocal && publication.source == Track.Source.SCREEN_SHARE) _isScreenShareEnabled.value = false
            }

            is RoomEvent.TrackUnsubscribed -> {
                val participant = event.participant
                val identity = participant.identity?.value
                val track = event.track
                Log.i("Talririx", "📞 Track unsubscribed from $identity")
                // Compared by reference, so unsubscribing another track leaves the current one in
                // place.
                if (event.track === _remoteVideoTrack.value) _remoteVideoTrack.value = null
                if (identity != null && track is io.livekit.android.room.track.VideoTrack) {
                    // Only the slot holding this exact track is cleared; the other slot is kept.
                    _remoteParticipants.value = _remoteParticipants.value.map {
                        if (it.identity == identity) it.copy(
                            cameraTrack = if (it.cameraTrack === track) null else it.cameraTrack,
                            screenTrack = if (it.screenTrack === track) null else it.screenTrack,
                        ) else it
                    }
                }
            }

            is RoomEvent.Disconnected -> {
                Log.i("Talririx", "📞 Room disconnected: reason=${event.reason}")
            }

            is RoomEvent.ActiveSpeakersChanged -> {
                // Track continuous speech per participant, then re-evaluate the stage.
                val now = System.currentTimeMillis()
                // Speakers without an identity are dropped. The set can include the local
                // participant, so they can also win the stage.
                val speaking = event.speakers.mapNotNull { it.identity?.value }.toSet()
                speaking.forEach { id ->
                    if (speakerSince[id] == null) speakerSince[id] = now
                    // Refreshed for everyone who is speaking now.
                    lastSpokeAt[id] = now
                }
                // Anyone not speaking in this update loses their start time, so a pause restarts
                // the 2.5-second hold. For example, a speaker listed at 0 and 1 000 ms, absent at
                // 2 000 ms and back at 3 000 ms gets a new start of 3 000 ms and can qualify at 5
                // 500 ms.
                speakerSince.keys.retainAll(speaking)
                // Every entry's isSpeaking flag is rewritten from the current set.
                _remoteParticipants.value = _remoteParticipants.value.map {
                    it.copy(isSpeaking = it.identity in speaking)
                }
                recomputeStage()
            }

            else -> {}
        }
    }

    /**
     * The first remote participant in the room's map order, else the local participant; null when
     * there is no room.
     */
    private fun stageFallbackIdentity(): String? {
        val r = room ?: return null
        return r.remoteParticipants.values.firstOrNull()?.identity?.value ?: r.localParticipant.identity?.value
    }

    /**
     * Judged from publications, so a sharer counts even before the track is subscribed. If several
     * people share, the first one in map order wins.
     */
    private fun screenSharerIdentity(): String? {
        val r = room ?: return null
        for (p in r.remoteParticipants.values) {
            if (p.videoTrackPublications.any { (pub, _) -> pub.source == Track.Source.SCREEN_SHARE }) {
                return p.identity?.value
            }
        }
        return null
    }

    /**
     * Deterministic stage: priority (pin > screen-share > speaker held ≥ SPEAKER_HOLD_MS) with
     * anti-flapping (linger on last speaker until stable silence, then a sticky fallback).
     * Pin and screen-share bypass the cooldown; audio-driven switches respect
     * SWITCH_COOLDOWN_MS.
     */
    private fun recomputeStage() {
        // Triggered only by room events, connect, pin and unpin; no timer drives it. A switch
        // blocked by the cooldown or the silence window happens at the next trigger. Example: A is
        // on stage and B has spoken since 10 000 ms; at 12 600 ms B has held for 2 600 ms. If the
        // last switch was at 10 000, the gap is only 2 600 ms, so A stays until a trigger at or
        // after 14 000.
        val r = room ?: return
        val now = System.currentTimeMillis()
        val current = _stageIdentity.value
        // The current holder still counts while it is the local participant or any remote
        // participant in the room.
        val currentKnown = current != null && (current == r.localParticipant.identity?.value ||
            r.remoteParticipants.values.any { it.identity?.value == current })

        val next: String?
        val sticky: Boolean

        val pinned = pinnedIdentity
        // A pin on someone who is not a remote participant in the room falls through to the rules
        // below.
        if (pinned != null && r.remoteParticipants.values.any { it.identity?.value == pinned }) {
            next = pinned
            sticky = true
        } else {
            val sharer = screenSharerIdentity()
            if (sharer != null) {
                next = sharer
                sticky = true
            } else {
                // Of all speakers held for at least 2.5 s, the one with the earliest start (the
                // longest continuous speaker) wins.
                val held = speakerSince.entries.filter { now - it.value >= SPEAKER_HOLD_MS }
                if (held.isNotEmpty()) {
                    next = held.minByOrNull { it.value }?.key
                    sticky = false
                } else if (currentKnown) {
                    // A holder who never spoke has last = 0, so it yields at once. One silent for
                    // 5 s stays, and one silent for 6 s or more gives way to the fallback.
                    val last = lastSpokeAt[current] ?: 0L
                    next = if (now - last < SILENCE_TIMEOUT_MS) current else stageFallbackIdentity()
                    sticky = false
                } else {
                    next = stageFallbackIdentity()
                    sticky = false
                }
            }
        }

        // No change means no cooldown reset and no subscription update.
        if (next == current) return
        // Pin and screen-share switches ignore the cooldown; audio-driven and fallback switches
        // wait for it.
        if (!sticky && now - lastStageSwitchAt < SWITCH_COOLDOWN_MS) return
        _stageIdentity.value = next
        lastStageSwitchAt = now
        // The stage holder's video must be subscribed and the previous holder's may be dropped.
        updateSelectiveSubscriptions()
    }

    /** Pin a participant on the stage. */
    fun pinParticipant(identity: String) {
        // The pin is stored even for someone not yet in the room, and takes effect once they are
        // there.
        pinnedIdentity = identity
        recomputeStage()
    }

    fun unpinParticipant() {
        // Nothing to do when no pin is set, which also avoids an extra recompute.
        if (pinnedIdentity == null) return
        pinnedIdentity = null
        recomputeStage()
    }

    /** Filmstrip reports which participants are currently visible. */
    fun onVisibleFilmstripTiles(identities: Set<String>) {
        // The reported set replaces the previous one rather than adding to it.
        visibleFilmstripIds.clear()
        visibleFilmstripIds.addAll(identities)
        updateSelectiveSubscriptions()
    }

    /**
     * A remote video track is subscribed only if it is the stage, currently visible in the
     * filmstrip, or carries a screen share. Audio subscriptions are never touched.
     * Re-applied whenever the stage or filmstrip changes.
     */
    private fun updateSelectiveSubscriptions() {
        // Runs per publication. Screen shares stay subscribed whatever their owner's visibility. A
        // call is made only when the subscription actually changes. A failure on one publication
        // is logged and the loop carries on.
        val r = room ?: return
        val stage = _stageIdentity.value
        for (participant in r.remoteParticipants.values) {
            val identity = participant.identity?.value ?: continue
            val wanted = identity == stage || visibleFilmstripIds.contains(identity)
            for ((pub, _) in participant.videoTrackPublications) {
                val remotePub = pub as? RemoteTrackPublication ?: continue
                val subscribe = wanted || remotePub.source == Track.Source.SCREEN_SHARE
                if (remotePub.subscribed != subscribe) {
                    try {
                        remotePub.setSubscribed(subscribe)
                    } catch (e: Exception) {
                        Log.e("Talririx", "📞 setSubscribed failed: ${e.message}", e)
                    }
                }
            }
        }
    }

    /**
     * Can run with no room, since the null-safe calls are skipped and the state is reset anyway.
     * It does not change callState; callers set Ended or Idle themselves.
     */
    private fun disconnectFromRoom() {
        CallForegroundService.stop(context)
        // The collector is cancelled before disconnect, so events raised by the teardown are not
        // handled by this manager.
        roomEventsJob?.cancel()
        roomEventsJob = null
        room?.disconnect()
        room?.release()
        room = null
        awaitingAnswerChatId = null

        // Every flow and stage variable goes back to its starting value, so the next call begins
        // clean.
        _isMicEnabled.value = true
        _isCameraEnabled.value = false
        _isScreenShareEnabled.value = false
        _isSpeakerEnabled.value = false
        _localVideoTrack.value = null
        _remoteVideoTrack.value = null
        _remoteParticipants.value = emptyList()
        _pendingInvites.value = emptyList()
        _stageIdentity.value = null
        pinnedIdentity = null
        speakerSince.clear()
        lastSpokeAt.clear()
        visibleFilmstripIds.clear()
        lastStageSwitchAt = 0L

        try {
            // Restores the values saved by the most recent connectToRoom.
            audioManager.mode = previousAudioMode
            audioManager.isSpeakerphoneOn = previousSpeakerphoneOn
        } catch (e: Exception) {
            Log.e("Talririx", "📞 Audio restore failed: ${e.message}", e)
        }
        Log.i("Talririx", "📞 Disconnected from room and released")
    }

    /**
     * The flag flips at once. The room call runs later and its failure is only logged, so the flag
     * is not reverted. With no room the flag still flips.
     */
    fun toggleMic() {
        val newState = !_isMicEnabled.value
        _isMicEnabled.value = newState
        scope.launch {
            try {
                room?.localParticipant?.setMicrophoneEnabled(newState)
                Log.i("Talririx", "📞 Mic: $newState")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.e("Talririx", "📞 Mic toggle failed: ${e.message}", e)
            }
        }
    }

    /**
     * Merges into an existing entry. A null avatar or track keeps the old value, while the name is
     * always replaced. The result is appended at the end of the list.
     */
    private fun addOrUpdateRemoteParticipant(
        identity: String,
        name: String,
        avatar: String? = null,
        cameraTrack: VideoTrack? = null,
        screenTrack: VideoTrack? = null,
    ) {
        val existing = _remoteParticipants.value.find { it.identity == identity }
        val updated = if (existing != null) {
            existing.copy(
                name = name,
                avatar = avatar ?: existing.avatar,
                cameraTrack = cameraTrack ?: existing.cameraTrack,
                screenTrack = screenTrack ?: existing.screenTrack,
            )
        } else {
            RemoteParticipantInfo(
                identity = identity,
                name = name,
                avatar = avatar,
                cameraTrack = cameraTrack,
                screenTrack = screenTrack,
            )
        }
        _remoteParticipants.value = _remoteParticipants.value
            .filter { it.identity != identity } + updated
    }

    /**
     * A repeat invite for the same user is ignored. Each added invite removes itself after 30 s,
     * even if the user is still expected.
     */
    fun addPendingInvite(userId: String, name: String, avatar: String?) {
        if (_pendingInvites.value.none { it.identity == userId }) {
            _pendingInvites.value = _pendingInvites.value + RemoteParticipantInfo(
                identity = userId,
                name = name,
                avatar = avatar,
                isInvited = true
            )
            scope.launch {
                delay(30_000)
                _pendingInvites.value = _pendingInvites.value.filter {
                    it.identity != userId
                }
            }
        }
    }

    /**
     * Also used by SocketEventCollector when an invite is declined.
     */
    private fun removePendingInvite(userId: String) {
        _pendingInvites.value = _pendingInvites.value.filter {
            it.identity != userId
        }
    }

    /**
     * Does nothing when there is no room, so the renderer stays uninitialised.
     */
    fun initVideoRenderer(renderer: SurfaceViewRenderer) {
        room?.initVideoRenderer(renderer)
    }

    /**
     * Acts only on our published camera track whose capturer can switch cameras. The result is
     * reported to the handler and only logged.
     */
    fun switchCamera() {
        scope.launch {
            try {
                // Get the local video track from the camera publication
                val localParticipant = room?.localParticipant ?: return@launch
                val localPublication = localParticipant.getTrackPublication(Track.Source.CAMERA)
                val track = localPublication?.track as? LocalVideoTrack
                if (track == null) {
                    Log.w("Talririx", "📞 switchCamera: no local video track")
                    return@launch
                }
                (track.capturer as? CameraVideoCapturer)?.switchCamera(
                    object : CameraVideoCapturer.CameraSwitchHandler {
                        override fun onCameraSwitchDone(isFrontCamera: Boolean) {
                            Log.i("Talririx", "📞 Camera switched — front=$isFrontCamera")
                        }
                        override fun onCameraSwitchError(error: String?) {
                            Log.e("Talririx", "📞 Camera switch error: $error")
                        }
                    }
                ) ?: Log.w("Talririx", "📞 switchCamera: capturer is not CameraVideoCapturer")
            } catch (e: Exception) {
                Log.e("Talririx", "📞 switchCamera failed: ${e.message}", e)
            }
        }
    }

    /**
     * The flag flips before the room call. Turning on also restarts the foreground service with
     * its extra true argument, the camera type. Turning off unpublishes the track, and the
     * TrackUnpublished event clears the preview.
     */
    fun toggleCamera() {
        val newState = !_isCameraEnabled.value
        _isCameraEnabled.value = newState
        scope.launch {
            try {
                val localParticipant = room?.localParticipant ?: return@launch
                if (newState) {
                    // ON → enable the camera
                    localParticipant.setCameraEnabled(true)
                    Log.i("Talririx", "📞 setCameraEnabled(true)")
                    // Upgrade foreground service to include camera type
                    val peerName = (_callState.value as? CallState.Active)?.peerName ?: "Звонок"
                    CallForegroundService.start(context, peerName, true)
                } else {
                    // OFF → unpublish the camera track
                    val publication = localParticipant.getTrackPublication(Track.Source.CAMERA)
                    val track = publication?.track as? LocalVideoTrack
                    if (track != null) {
                        localParticipant.unpublishTrack(track)
                        Log.i("Talririx", "📞 Camera OFF: unpublished")
                    } else {
                        // No camera track: just disable the camera
                        localParticipant.setCameraEnabled(false)
                        _localVideoTrack.value = null
                        Log.i("Talririx", "📞 Camera OFF: setCameraEnabled(false)")
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.e("Talririx", "📞 Camera toggle failed: ${e.message}", e)
            }
        }
    }

    /**
     * The flag turns true only once the share call has returned; a failure sets it back to false.
     */
    fun startScreenShare(mediaProjectionData: Intent) {
        scope.launch {
            try {
                // livekit-android 2.11.0 takes the MediaProjection result Intent itself.
                room?.localParticipant?.setScreenShareEnabled(true, mediaProjectionData)
                _isScreenShareEnabled.value = true
                Log.i("Talririx", "📞 Screen share started")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.e("Talririx", "📞 Screen share start failed: ${e.message}", e)
                _isScreenShareEnabled.value = false
            }
        }
    }

    /**
     * The flag is cleared in finally, so it ends false even if stopping fails.
     */
    fun stopScreenShare() {
        scope.launch {
            try {
                room?.localParticipant?.setScreenShareEnabled(false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.e("Talririx", "📞 Screen share stop failed: ${e.message}", e)
            } finally {
                _isScreenShareEnabled.value = false
            }
        }
    }

    /**
     * Runs synchronously, with no coroutine. The flag flips before the audio manager is updated,
     * and connect and disconnect both reset it to earpiece.
     */
    fun toggleSpeaker() {
        val newState = !_isSpeakerEnabled.value
        _isSpeakerEnabled.value = newState
        try {
            audioManager.isSpeakerphoneOn = newState
            Log.i("Talririx", "📞 Speaker: $newState")
        } catch (e: Exception) {
            Log.e("Talririx", "📞 Speaker toggle failed: ${e.message}", e)
        }
    }

    /**
     * Logs the outcome of a camera switch under TAG.
     */
    class SwitchCameraHandler : CameraVideoCapturer.CameraSwitchHandler {
        override fun onCameraSwitchDone(isFrontFacing: Boolean) {
            Log.i(TAG, "📞 Camera switched, isFront=$isFrontFacing")
        }

        override fun onCameraSwitchError(error: String) {
            Log.e(TAG, "📞 Camera switch error: $error")
        }
    }

    /**
     * Runs inside the init collector on Main. It turns each call-related socket event into one
     * manager call and ignores every other event.
     */
    class SocketEventCollector(private val callManager: CallManager) :
        kotlinx.coroutines.flow.FlowCollector<SocketEvent> {
        override suspend fun emit(value: SocketEvent) {
            when (value) {
                is SocketEvent.IncomingCall -> {
                    callManager.onIncomingCall(
                        chatId = value.chatId,
                        callerId = value.callerId,
                        callerName = value.callerName,
                        callerAvatar = value.callerAvatar,
                        isAddToCall = value.isAddToCall,
                        isScheduledCall = value.isScheduledCall,
                    )
                }
                is SocketEvent.CallEnded -> {
                    callManager.onRemoteCallEnded(value.chatId, value.cancelled, value.missed)
                }
                is SocketEvent.ParticipantInvited -> {
                    callManager.addPendingInvite(value.targetUserId, value.targetName, value.targetAvatar)
                }
                is SocketEvent.InviteDeclined -> {
                    // A decline removes the pending tile at once, without waiting for the
                    // 30-second expiry.
                    callManager.removePendingInvite(value.targetUserId)
                }
                is SocketEvent.CallAnsweredElsewhere -> {
                    callManager.onCallAnsweredElsewhere(value.chatId)
                }
                else -> Unit
            }
        }
    }
}
