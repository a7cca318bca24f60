/*
 * Runs one voice and video call session at a time and exposes its state to the UI as StateFlows.
 * join registers with the backend, fetches a LiveKit token, switches the audio mode, creates and
 * connects a Room and enables the microphone. Room events then update the track maps and the
 * speaker timing, and feed recomputeStage, which picks the participant shown on stage.
 * updateSelectiveSubscriptions keeps remote video subscribed only for the stage, the visible
 * filmstrip tiles and screen shares. leave cancels and awaits any pending join, tells the backend
 * and calls cleanupInternal, which resets every flow and map.
 */
package com.talririx.org.data.voice

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.util.Log

import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.VoiceMemberDto
import com.talririx.org.data.local.TokenStorage

import dagger.hilt.android.qualifiers.ApplicationContext

import io.livekit.android.LiveKit
import io.livekit.android.events.RoomEvent
import io.livekit.android.events.collect
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.Room
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.RemoteTrackPublication
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import livekit.org.webrtc.CameraVideoCapturer

@Singleton
class VoiceChannelManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val apiService: ApiService,
    private val tokenStorage: TokenStorage,
) {
    /**
     * Coroutines from this scope run on the main dispatcher, and the SupervisorJob keeps one
     * failed child from cancelling the event collector or the other jobs.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val audioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private var room: Room? = null
    private var roomEventsJob: Job? = null
    private var joinJob: Job? = null
    /**
     * Holds the mode read at step 3 of the last join. Before any join it is MODE_NORMAL, which
     * cleanupInternal writes back if a join fails before step 3.
     */
    private var previousAudioMode: Int = AudioManager.MODE_NORMAL

    /**
     * Gives an empty string when no user id is stored.
     */
    val currentUserId: String get() = tokenStorage.getUserId() ?: ""

    /**
     * These only flip the flag, and cleanupInternal resets it to false.
     */
    fun minimize() { _isMinimized.value = true }
    fun expand() { _isMinimized.value = false }

    private val _state = MutableStateFlow<VoiceChannelState>(VoiceChannelState.Idle)
    val state: StateFlow<VoiceChannelState> = _state.asStateFlow()

    private val _isMicEnabled = MutableStateFlow(true)
    val isMicEnabled: StateFlow<Boolean> = _isMicEnabled.asStateFlow()

    private val _voiceMembers = MutableStateFlow<List<VoiceMemberDto>>(emptyList())
    val voiceMembers: StateFlow<List<VoiceMemberDto>> = _voiceMembers.asStateFlow()

    private val _isCameraEnabled = MutableStateFlow(false)
    val isCameraEnabled: StateFlow<Boolean> = _isCameraEnabled.asStateFlow()

    private val _isScreenShareEnabled = MutableStateFlow(false)
    val isScreenShareEnabled: StateFlow<Boolean> = _isScreenShareEnabled.asStateFlow()

    private val _localVideoTrack = MutableStateFlow<LocalVideoTrack?>(null)
    val localVideoTrack: StateFlow<LocalVideoTrack?> = _localVideoTrack.asStateFlow()

    private val _remoteCameraTracks = MutableStateFlow<Map<String, VideoTrack>>(emptyMap())
    val remoteCameraTracks: StateFlow<Map<String, VideoTrack>> = _remoteCameraTracks.asStateFlow()

    private val _remoteScreenTracks = MutableStateFlow<Map<String, VideoTrack>>(emptyMap())
    val remoteScreenTracks: StateFlow<Map<String, VideoTrack>> = _remoteScreenTracks.asStateFlow()

    private val _isMinimized = MutableStateFlow(false)
    val isMinimized: StateFlow<Boolean> = _isMinimized.asStateFlow()

    // ID участника, показанного на главном экране (сцене)
    private val _stageIdentity = MutableStateFlow<String?>(null)
    val stageIdentity: StateFlow<String?> = _stageIdentity.asStateFlow()

    // Окно речи: кто и как долго говорил
    private val speakerSince = mutableMapOf<String, Long>()
    /**
     * speakerSince keeps only people who are speaking now (retainAll on every speaker event),
     * while lastSpokeAt keeps the last time anyone spoke until they disconnect or cleanup runs.
     */
    private val lastSpokeAt = mutableMapOf<String, Long>()
    /**
     * Used for the switch cooldown; at 0 the first stage switch is never held back.
     */
    private var lastStageSwitchAt = 0L
    /**
     * Set by pinParticipant, but recomputeStage honours it only while a remote participant with
     * that identity is present.
     */
    private var pinnedIdentity: String? = null
    /**
     * Filled by onVisibleFilmstripTiles; these identities keep their video subscribed.
     */
    private val visibleFilmstripIds = mutableSetOf<String>()

    // ─── Join ────────────────────────────────────────────────────────────

    fun join(communityId: String, channelId: String, channelName: String) {
        // A second join is ignored while a call is connecting or connected, but Idle and Error
        // both allow a new attempt.
        if (_state.value is VoiceChannelState.Connected ||
            _state.value is VoiceChannelState.Connecting) {
            Log.w("Talririx", "🎙 Voice: уже подключены")
            return
        }
        _state.value = VoiceChannelState.Connecting

        // Kept so that leave can cancel this attempt and wait for it to finish.
        joinJob = scope.launch {
            try {
                // 1. Отмечаем себя в канале на бэке
                val joinResp = apiService.joinVoiceChannel(communityId, channelId)
                // A negative success flag is turned into an exception so the single catch below
                // handles every failure the same way.
                if (!joinResp.success) throw IllegalStateException("join failed")
                _voiceMembers.value = joinResp.channel.voiceMembers

                // 2. Получаем LiveKit JWT
                val tokenResp = apiService.getVoiceToken(communityId, channelId)
                if (!tokenResp.success) throw IllegalStateException("no token")

                // 3. Переключаем аудио в режим связи
                previousAudioMode = audioManager.mode
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION

                // 4. Создаём LiveKit Room и подписываемся на события
                val newRoom = withContext(Dispatchers.IO) { LiveKit.create(context) }
                room = newRoom
                roomEventsJob?.cancel()
                // The collector is launched before connect, and any older collector is cancelled
                // first so only one handles events.
                roomEventsJob = scope.launch {
                    newRoom.events.collect { event -> handleRoomEvent(event) }
                }

                // 5. Подключаемся к LiveKit по WebRTC
                withContext(Dispatchers.IO) {
                    newRoom.connect(tokenResp.url, tokenResp.token)
                }

                // 6. Включаем микрофон
                newRoom.localParticipant.setMicrophoneEnabled(true)
                _isMicEnabled.value = true

                _state.value = VoiceChannelState.Connected(
                    communityId = communityId,
                    channelId = channelId,
                    channelName = channelName,
                )
                // Picks an initial stage from the participants already in the room once it is
                // connected.
                recomputeStage()
                Log.i("Talririx", "🎙 Voice connected: $channelName")
            } catch (e: Exception) {
                // A cancellation from leave also lands here, so the state briefly becomes Error
                // before leave sets Idle.
                Log.e("Talririx", "🎙 Voice join failed", e)
                _state.value = VoiceChannelState.Error(e.message ?: "Ошибка подключения")
                cleanupInternal()
            }
        }
    }

    // ─── Media controls ──────────────────────────────────────────────────

    fun toggleMic() {
        // The flag flips at once; if the room call fails, the error is only logged and the flag is
        // not reverted.
        val next = !_isMicEnabled.value
        _isMicEnabled.value = next
        scope.launch {
            try {
                room?.localParticipant?.setMicrophoneEnabled(next)
            } catch (e: Exception) {
                Log.e("Talririx", "🎙 toggleMic failed: ${e.message}")
            }
        }
    }

    fun toggleCamera() {
        val next = !_isCameraEnabled.value
        // The flag flips at once. When turning the camera on, _localVideoTrack is filled later by
        // the TrackPublished event.
        _isCameraEnabled.value = next
        scope.launch {
            try {
                val lp = room?.localParticipant ?: return@launch
                if (next) {
                    lp.setCameraEnabled(true)
                } else {
                    val pub = lp.getTrackPublication(Track.Source.CAMERA)
                    val track = pub?.track as? LocalVideoTrack
                    // Unpublishes the camera track when one exists, and otherwise just disables
                    // the camera.
                    if (track != null) lp.unpublishTrack(track) else lp.setCameraEnabled(false)
                    _localVideoTrack.value = null
                }
            } catch (e: Exception) {
                Log.e("Talririx", "🎙 Voice toggleCamera failed: ${e.message}")
            }
        }
    }

    fun switchCamera() {
        scope.launch {
            try {
                val lp = room?.localParticipant ?: return@launch
                val pub = lp.getTrackPublication(Track.Source.CAMERA)
                // Each missing piece (room, publication, camera capturer) ends the call silently.
                val track = pub?.track as? LocalVideoTrack ?: return@launch
                val capturer = track.capturer as? CameraVideoCapturer ?: return@launch
                // The switch result is ignored; both callbacks do nothing.
                capturer.switchCamera(object : CameraVideoCapturer.CameraSwitchHandler {
                    override fun onCameraSwitchDone(isFrontFacing: Boolean) {}
                    override fun onCameraSwitchError(error: String?) {}
                })
            } catch (e: Exception) {
                Log.e("Talririx", "🎙 switchCamera failed: ${e.message}")
            }
        }
    }

    fun startScreenShare(mediaProjectionData: Intent) {
        scope.launch {
            try {
                room?.localParticipant?.setScreenShareEnabled(true, mediaProjectionData)
                // Set only after the call returns without throwing, and reset to false on failure.
                _isScreenShareEnabled.value = true
            } catch (e: Exception) {
                Log.e("Talririx", "🎙 Screen share start failed: ${e.message}")
                _isScreenShareEnabled.value = false
            }
        }
    }

    fun stopScreenShare() {
        scope.launch {
            try {
                room?.localParticipant?.setScreenShareEnabled(false)
            } catch (e: Exception) {
                Log.e("Talririx", "🎙 Screen share stop failed: ${e.message}")
            } finally {
                // Cleared whether or not the stop call succeeds.
                _isScreenShareEnabled.value = false
            }
        }
    }

    fun initVideoRenderer(renderer: SurfaceViewRenderer) {
        // Does nothing when no room exists.
        room?.initVideoRenderer(renderer)
    }

    // ─── Leave ───────────────────────────────────────────────────────────

    fun leave() {
        // Only a Connected state supplies the ids, so leaving while still connecting makes no
        // backend leave call.
        val cur = _state.value as? VoiceChannelState.Connected
        val communityId = cur?.communityId
        val channelId = cur?.channelId
        val pendingJoin = joinJob
        pendingJoin?.cancel()
        scope.launch {
            // Waiting here lets the join's catch and cleanup finish first, so their state writes
            // cannot land after Idle below.
            pendingJoin?.join()
            try {
                if (communityId != null && channelId != null) {
                    apiService.leaveVoiceChannel(communityId, channelId)
                }
            } catch (e: Exception) {
                Log.w("Talririx", "🎙 leave API failed: ${e.message}")
            }
            cleanupInternal()
            _state.value = VoiceChannelState.Idle
            _voiceMembers.value = emptyList()
            Log.i("Talririx", "🎙 Voice left")
        }
    }

    // ─── LiveKit room events ─────────────────────────────────────────────

    private fun handleRoomEvent(event: RoomEvent) {
        // Null once cleanupInternal has cleared room, so no local-participant branch matches then.
        val lp = room?.localParticipant
        when (event) {
            is RoomEvent.TrackPublished -> {
                val pub = event.publication
                val track = pub.track
                // Only the local video track is tracked here; remote video arrives through
                // TrackSubscribed.
                if (event.participant == lp && track is LocalVideoTrack) {
                    _localVideoTrack.value = track
                    Log.i("Talririx", "🎙 Local video track published")
                }
            }
            is RoomEvent.TrackUnpublished -> {
                if (event.participant == lp && event.publication.source == Track.Source.CAMERA) {
                    _localVideoTrack.value = null
                }
                if (event.participant == lp && event.publication.source == Track.Source.SCREEN_SHARE) {
                    _isScreenShareEnabled.value = false
                }
            }
            is RoomEvent.TrackSubscribed -> {
                val track = event.track
                val participant = event.participant
                // Participants without an identity are skipped, because every map here is keyed by
                // identity.
                val identity = participant.identity?.value ?: return
                val isScreen = event.publication.source == Track.Source.SCREEN_SHARE
                if (track is VideoTrack) {
                    if (isScreen) {
                        // Keyed by identity, so a second video track of the same kind from one
                        // participant replaces the first.
                        _remoteScreenTracks.value = _remoteScreenTracks.value + (identity to track)
                    } else {
                        _remoteCameraTracks.value = _remoteCameraTracks.value + (identity to track)
                    }
                    Log.i("Talririx", "🎙 Remote video subscribed: $identity, screen=$isScreen")
                    recomputeStage()
                    // Runs even when the stage did not change, so the new track gets the
                    // subscription state it should have.
                    updateSelectiveSubscriptions()
                }
            }
            is RoomEvent.TrackUnsubscribed -> {
                val identity = event.participant.identity?.value ?: return
                val pub = event.publications
                // Any unsubscribed track that is not a screen share is treated as camera video.
                if (pub.source == Track.Source.SCREEN_SHARE) {
                    // The check skips rebuilding the map when the identity has no entry.
                    if (_remoteScreenTracks.value.containsKey(identity)) {
                        _remoteScreenTracks.value = _remoteScreenTracks.value - identity
                    }
                } else {
                    if (_remoteCameraTracks.value.containsKey(identity)) {
                        _remoteCameraTracks.value = _remoteCameraTracks.value - identity
                    }
                }
            }
            is RoomEvent.ParticipantDisconnected -> {
                val identity = event.participant.identity?.value ?: return
                // Removes the departed participant from all speaker, filmstrip and pin
                // bookkeeping.
                speakerSince.remove(identity)
                lastSpokeAt.remove(identity)
                visibleFilmstripIds.remove(identity)
                if (identity == pinnedIdentity) pinnedIdentity = null
                // Clearing the stage makes recomputeStage pick afresh, but within the cooldown a
                // non-urgent switch is held back and the stage stays null.
                if (identity == _stageIdentity.value) _stageIdentity.value = null
                recomputeStage()
            }
            is RoomEvent.ParticipantConnected -> recomputeStage()
            is RoomEvent.ActiveSpeakersChanged -> {
                // For example, someone first reported at 10000 ms keeps that speakerSince value
                // while still speaking, and becomes eligible for the stage at 12500 ms.
                val now = System.currentTimeMillis()
                val currentSpeakers = event.speakers.mapNotNull { it.identity?.value }.toSet()
                currentSpeakers.forEach { identity ->
                    if (speakerSince[identity] == null) speakerSince[identity] = now
                    lastSpokeAt[identity] = now
                }
                // People who stopped speaking leave speakerSince, but their lastSpokeAt stays for
                // the silence check.
                speakerSince.keys.retainAll(currentSpeakers)
                recomputeStage()
            }
            else -> {}
        }
    }

    private fun stageFallbackIdentity(): String? {
        val r = room ?: return null
        // Takes the first remote participant in map order, or the local participant if there are
        // no remote participants.
        return r.remoteParticipants.values.firstOrNull()?.identity?.value ?: r.localParticipant.identity?.value
    }

    private fun screenSharerIdentity(): String? {
        val r = room ?: return null
        // Only remote participants are checked, so a local screen share never takes the stage.
        return r.remoteParticipants.values.firstOrNull { p ->
            p.videoTrackPublications.any {
                it.first.source == Track.Source.SCREEN_SHARE
            }
        }?.identity?.value
    }

    // Выбор участника для сцены: закреплённый, затем демонстрирующий экран,
    // затем дольше всех говорящий, иначе текущий или запасной вариант
    private fun recomputeStage() {
        val r = room ?: return
        val now = System.currentTimeMillis()
        val current = _stageIdentity.value
        // The current stage counts as offline when it matches neither the local participant nor
        // any remote participant.
        val offline = current?.let { id ->
            id != r.localParticipant.identity?.value && r.remoteParticipants.values.none { it.identity?.value == id }
        } ?: false

        val screenSharer = screenSharerIdentity()
        // A pin on yourself or on someone who left is ignored here but stays stored.
        val pinned = pinnedIdentity?.takeIf { id ->
            r.remoteParticipants.values.any { it.identity?.value == id }
        }

        val desired = when {
            pinned != null -> pinned
            screenSharer != null -> screenSharer
            else -> {
                // Picks the speaker who has spoken without a break for the longest time, counting
                // only those who have spoken for at least SPEAKER_HOLD_MS.
                val eligible = speakerSince.entries
                    .filter { now - it.value >= SPEAKER_HOLD_MS }
                    .minByOrNull { it.value }
                    ?.key
                when {
                    eligible != null -> eligible
                    current != null && !offline -> {
                        val lastHeard = lastSpokeAt[current] ?: 0L
                        // For example, if the current stage was last heard at 10000 ms, it stays
                        // at 15000 ms (5000 ms gap is under 6000 ms) and gives way to the fallback
                        // at 16500 ms.
                        if (now - lastHeard < SILENCE_TIMEOUT_MS) current else stageFallbackIdentity()
                    }
                    else -> stageFallbackIdentity()
                }
            }
        }

        if (desired == current) return
        val urgent = screenSharer != null || pinned != null
        // A pin or a screen share switches at once; otherwise, with the last switch at 20000 ms, a
        // change at 23000 ms is dropped and waits for a later event after 24000 ms.
        if (!urgent && now - lastStageSwitchAt < SWITCH_COOLDOWN_MS) return
        _stageIdentity.value = desired
        lastStageSwitchAt = now
        // The new stage participant needs its video subscribed, and the old one may lose its
        // subscription.
        updateSelectiveSubscriptions()
    }

    fun pinParticipant(identity: String) {
        pinnedIdentity = identity
        recomputeStage()
    }

    fun unpinParticipant() {
        // Does nothing if nothing is pinned, so no recompute is triggered.
        if (pinnedIdentity == null) return
        pinnedIdentity = null
        recomputeStage()
    }

    fun onVisibleFilmstripTiles(identities: Set<String>) {
        // The set is replaced, not merged, so tiles that scrolled away lose their subscription.
        visibleFilmstripIds.clear()
        visibleFilmstripIds.addAll(identities)
        updateSelectiveSubscriptions()
    }

    private fun updateSelectiveSubscriptions() {
        val r = room ?: return
        val stage = _stageIdentity.value
        r.remoteParticipants.values.forEach { participant ->
            val identity = participant.identity?.value ?: return@forEach
            // For example, with stage "a" and visible tiles {"b"}, the camera video of "a" and "b"
            // stays subscribed while that of "c" is unsubscribed.
            val shouldSubscribe = identity == stage || visibleFilmstripIds.contains(identity)
            participant.videoTrackPublications.forEach { (pub, _) ->
                val remotePub = pub as? RemoteTrackPublication ?: return@forEach
                // Screen shares stay subscribed no matter what is on stage or visible.
                val mustSubscribe = shouldSubscribe || remotePub.source == Track.Source.SCREEN_SHARE
                // setSubscribed is called only when the wanted state differs, and a failure
                // affects only that one publication.
                if (remotePub.subscribed != mustSubscribe) {
                    try {
                        remotePub.setSubscribed(mustSubscribe)
                    } catch (e: Exception) {
                        Log.e("Talririx", "🎙 setSubscribed failed: ${e.message}", e)
                    }
                }
            }
        }
    }

    private fun cleanupInternal() {
        // Disconnect errors are swallowed so that the rest of the reset always runs.
        try { room?.disconnect() } catch (_: Exception) {}
        room = null
        roomEventsJob?.cancel()
        roomEventsJob = null
        // Restores the mode saved in join.
        audioManager.mode = previousAudioMode
        // Puts the microphone flag back to its default of true, the same value join sets.
        _isMicEnabled.value = true
        _isCameraEnabled.value = false
        _isScreenShareEnabled.value = false
        _localVideoTrack.value = null
        _remoteCameraTracks.value = emptyMap()
        _remoteScreenTracks.value = emptyMap()
        _isMinimized.value = false
        _stageIdentity.value = null
        pinnedIdentity = null
        speakerSince.clear()
        lastSpokeAt.clear()
        visibleFilmstripIds.clear()
        lastStageSwitchAt = 0L
    }

    companion object {
        /**
         * SILENCE_TIMEOUT_MS is how long a silent stage participant is kept, SPEAKER_HOLD_MS is
         * how long someone must speak before taking the stage, and SWITCH_COOLDOWN_MS is the least
         * gap between non-urgent switches.
         */
        private const val SILENCE_TIMEOUT_MS = 6000L
        private const val SPEAKER_HOLD_MS = 2500L
        private const val SWITCH_COOLDOWN_MS = 4000L
    }
}
