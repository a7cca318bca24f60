/*
 * Turns CallViewModel's call state into the matching screen drawn over the app, and routes every
 * button back to the view model. The root composable reads the state, the minimized flag and the
 * rejoinable call. It owns two activity launchers, one for runtime permissions and one for screen
 * capture, and wraps microphone and camera actions so they run only once permission is held. The
 * live screen stages one participant, puts the rest and pending invites in a filmstrip, and
 * reports the visible tiles back. Private helpers draw the ring, ended, minimized and banner
 * layouts, the round buttons and a ticking timer.
 */
package com.talririx.org.ui.call

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.ScreenShare
import com.composables.icons.lucide.ScreenShareOff
import com.composables.icons.lucide.SwitchCamera
import com.composables.icons.lucide.X
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.call.CallState
import com.talririx.org.data.call.RemoteParticipantInfo
import com.talririx.org.ui.components.Avatar
import com.talririx.org.ui.theme.TalririxDarkColors
import com.talririx.org.ui.voice.VoiceVideoRenderer
import kotlinx.coroutines.delay
import livekit.org.webrtc.RendererCommon

/**
 * The call UI above the navigation graph: the rejoin banner while idle, the incoming ring, the
 * outgoing ring, the live call (full screen or a minimized bar) and the short "ended" screen.
 */
@Composable
fun CallOverlay(viewModel: CallViewModel = hiltViewModel()) {
    val state by viewModel.callState.collectAsStateWithLifecycle()
    val isMinimized by viewModel.isMinimized.collectAsStateWithLifecycle()
    val rejoinable by viewModel.rejoinableCall.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // ── Permission launcher: the action runs once the permission is granted ──
    val pendingAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    // The permission result arrives later, so the action waiting for it is kept in pendingAction.
    // It runs only if the permission is granted and is cleared either way, so a denial drops it
    // and a later request cannot run an old action.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) pendingAction.value?.invoke()
        pendingAction.value = null
    }
    // Runs the action at once when the permission is already held; otherwise it stores the action
    // and asks. Only one action can wait at a time, so a second request made before the answer
    // replaces the first.
    val withPermission = { permission: String, action: () -> Unit ->
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) action()
        else {
            pendingAction.value = action
            permissionLauncher.launch(permission)
        }
    }

    // ── Screen capture launcher (MediaProjection) ──
    val screenCaptureLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            // The returned intent is the MediaProjection consent result that startScreenShare
            // needs. Cancelling the system dialog returns no data and is only logged.
            viewModel.startScreenShare(result.data!!)
        } else {
            Log.w("Talririx", "📞 Screen share permission denied/cancelled")
        }
    }
    // Reads isScreenShareEnabled.value at tap time rather than a collected state, so it acts on
    // the current value. Starting always goes through the system capture consent dialog first;
    // stopping does not.
    val toggleScreenShare = {
        if (viewModel.isScreenShareEnabled.value) viewModel.stopScreenShare()
        else {
            val mgr = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            screenCaptureLauncher.launch(mgr.createScreenCaptureIntent())
        }
    }

    // rememberSaveable keeps the sheet open across configuration changes.
    var showAddSheet by rememberSaveable { mutableStateOf(false) }

    when (val s = state) {
        // Each state draws exactly one branch. Idle draws nothing unless there is a call to
        // rejoin, and rejoining asks for the microphone first.
        CallState.Idle -> rejoinable?.let { call ->
            RejoinBanner(
                title = call.peerName,
                onRejoin = { withPermission(Manifest.permission.RECORD_AUDIO) { viewModel.rejoinCall() } },
                onDismiss = { viewModel.dismissRejoinableCall() },
            )
        }
        is CallState.Incoming -> RingScreen(
            name = s.callerName,
            avatar = s.callerAvatar,
            status = when {
                // A scheduled group call takes priority over an add-to-call invite, which takes
                // priority over a plain incoming call.
                s.isScheduledCall -> "Групповой звонок начался"
                s.isAddToCall -> "Приглашает в звонок"
                else -> "Входящий звонок"
            },
        ) {
            // Declining needs no permission; accepting asks for RECORD_AUDIO and accepts only once
            // it is granted.
            CallActionButton(Icons.Default.CallEnd, "Отклонить", TalririxDarkColors.danger) { viewModel.rejectIncoming() }
            CallActionButton(Icons.Default.Call, "Принять", TalririxDarkColors.success) {
                withPermission(Manifest.permission.RECORD_AUDIO) { viewModel.acceptIncoming() }
            }
        }
        is CallState.Outgoing -> RingScreen(name = s.peerName, avatar = s.peerAvatar, status = "Вызов…") {
            // An outgoing call offers only cancel, and the ring screen shows the peer being
            // called.
            CallActionButton(Icons.Default.CallEnd, "Отменить", TalririxDarkColors.danger) { viewModel.cancelOutgoing() }
        }
        is CallState.Active -> {
            // When minimized, only the compact bar is drawn. The full screen asks for the CAMERA
            // permission before the camera toggle and uses the shared screen-share toggle.
            if (isMinimized) {
                MinimizedCallBar(s, onExpand = { viewModel.expand() }, onEnd = { viewModel.endCall() })
            } else {
                ActiveCallScreen(
                    state = s,
                    viewModel = viewModel,
                    onToggleCamera = { withPermission(Manifest.permission.CAMERA) { viewModel.toggleCamera() } },
                    onScreenShare = toggleScreenShare,
                    onAddToCall = { showAddSheet = true },
                )
            }
            // The sheet depends only on showAddSheet, which only the full screen's add button sets
            // to true.
            if (showAddSheet) AddToCallSheet(callViewModel = viewModel, onDismiss = { showAddSheet = false })
        }
        is CallState.Ended -> RingScreen(
            name = "",
            avatar = null,
            status = if (s.durationMs > 0) "Звонок завершён · ${formatDuration(s.durationMs)}" else "Звонок завершён",
        ) {}
    }
    // Keyed on whether the call is active. When the state leaves Active, the sheet flag is reset,
    // so a later call does not open with the sheet already showing. It sits outside the when so it
    // runs in every state.
    val inCall = state is CallState.Active
    LaunchedEffect(inCall) { if (!inCall) showAddSheet = false }
}

// ══════════════════════════════════════════════════════════════════════════
//  Ringing (incoming / outgoing) and ended
// ══════════════════════════════════════════════════════════════════════════
@Composable
private fun RingScreen(
    name: String,
    avatar: String?,
    status: String,
    actions: @Composable () -> Unit,
) {
    // Full-screen dark column with the identity at the top and the status under it; the weighted
    // spacer pushes the actions row to the bottom edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF1B1B1B))
            .clickable(enabled = false) {}
            .padding(top = 120.dp, bottom = 64.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The ended screen passes an empty name, which skips the avatar and name and leaves only
        // the status line.
        if (name.isNotEmpty()) {
            Avatar(name = name, avatarUrl = avatar.toFullUrl(), size = 112)
            Spacer(Modifier.height(20.dp))
            Text(name, style = MaterialTheme.typography.headlineSmall, color = Color.White, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
        }
        Text(status, style = MaterialTheme.typography.bodyLarge, color = Color.White.copy(alpha = 0.7f))
        Spacer(Modifier.weight(1f))
        // Actions are spread evenly: one button sits centred and two sit apart. The ended screen
        // passes none.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) { actions() }
    }
}

// ══════════════════════════════════════════════════════════════════════════
//  Live call
// ══════════════════════════════════════════════════════════════════════════
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ActiveCallScreen(
    state: CallState.Active,
    viewModel: CallViewModel,
    onToggleCamera: () -> Unit,
    onScreenShare: () -> Unit,
    onAddToCall: () -> Unit,
) {
    val isMicEnabled by viewModel.isMicEnabled.collectAsStateWithLifecycle()
    val isCameraEnabled by viewModel.isCameraEnabled.collectAsStateWithLifecycle()
    val isSpeakerEnabled by viewModel.isSpeakerEnabled.collectAsStateWithLifecycle()
    val isScreenShareEnabled by viewModel.isScreenShareEnabled.collectAsStateWithLifecycle()
    val localVideoTrack by viewModel.localVideoTrack.collectAsStateWithLifecycle()
    val remoteVideoTrack by viewModel.remoteVideoTrack.collectAsStateWithLifecycle()
    val participants by viewModel.remoteParticipants.collectAsStateWithLifecycle()
    val pendingInvites by viewModel.pendingInvites.collectAsStateWithLifecycle()
    val stageIdentity by viewModel.stageIdentity.collectAsStateWithLifecycle()

    // The staged participant (pinned or chosen by the manager); the rest go to the filmstrip.
    val stage = participants.find { it.identity == stageIdentity } ?: participants.firstOrNull()
    // The stage is the participant whose identity matches stageIdentity, or the first participant
    // if none matches. Its screen share is preferred over its camera. When the staged participant
    // has neither, or there is no participant at all, remoteVideoTrack is used, and a null result
    // means the avatar is drawn.
    val stageTrack = stage?.let { it.screenTrack ?: it.cameraTrack } ?: remoteVideoTrack
    // Everyone except the staged participant, followed by pending invites. Example: participants
    // a, b and c, with stageIdentity b and one invite d, give stage b and filmstrip a, c, d.
    val filmstrip = participants.filter { it.identity != stage?.identity } + pendingInvites
    // Re-runs whenever the filmstrip list changes and reports only connected identities, leaving
    // invites out; with the example above it reports {a, c}.
    LaunchedEffect(filmstrip) {
        viewModel.onVisibleFilmstripTiles(filmstrip.filter { !it.isInvited }.map { it.identity }.toSet())
    }

    Column(modifier = Modifier.fillMaxSize().background(Color(0xFF1B1B1B))) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 40.dp, end = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Collapses to the minimized bar; the call itself keeps running.
            IconButton(onClick = { viewModel.minimize() }) {
                Icon(Lucide.ChevronDown, contentDescription = "Свернуть", modifier = Modifier.size(22.dp), tint = Color.White)
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    state.peerName,
                    style = MaterialTheme.typography.titleLarge,
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
                // The elapsed time counts from the Active state's startedAt, the same value the
                // minimized bar uses.
                CallTimer(state.startedAt, color = Color.White.copy(alpha = 0.7f))
            }
        }

        // Tapping anywhere on the stage calls unpinParticipant, while tapping a filmstrip tile
        // pins that participant.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF2A2A2A))
                .clickable { viewModel.unpinParticipant() },
            contentAlignment = Alignment.Center,
        ) {
            val track = stageTrack
            if (track != null) {
                // Remote video is scaled to fit whole inside the box and is not mirrored. The view
                // model's initVideoRenderer is handed to each renderer.
                VoiceVideoRenderer(
                    track = track,
                    onInitVideoRenderer = viewModel::initVideoRenderer,
                    mirror = false,
                    modifier = Modifier.fillMaxSize(),
                    scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT,
                )
            } else {
                // Without a track, the staged participant's name and avatar are shown, or the
                // call's peer when nobody is connected.
                Avatar(name = stage?.name ?: state.peerName, avatarUrl = (stage?.avatar ?: state.peerAvatar).toFullUrl(), size = 112)
            }

            // Self-view PiP with the camera switch
            val local = localVideoTrack
            // The self-view appears only while a local track exists and the camera is on, and
            // unlike remote video it is mirrored.
            if (local != null && isCameraEnabled) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(10.dp)
                        .width(90.dp)
                        .height(120.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color.Black),
                ) {
                    VoiceVideoRenderer(
                        track = local,
                        onInitVideoRenderer = viewModel::initVideoRenderer,
                        mirror = true,
                        modifier = Modifier.fillMaxSize(),
                    )
                    // The camera switch sits in the self-view's corner, so it is only reachable
                    // while the camera is on.
                    IconButton(
                        onClick = { viewModel.switchCamera() },
                        modifier = Modifier.align(Alignment.BottomEnd).size(28.dp),
                    ) {
                        Icon(Lucide.SwitchCamera, contentDescription = "Перевернуть камеру", modifier = Modifier.size(16.dp), tint = Color.White)
                    }
                }
            }
        }

        // The filmstrip row is left out entirely when nobody but the staged participant is
        // present.
        if (filmstrip.isNotEmpty()) {
            LazyRow(
                modifier = Modifier.fillMaxWidth().padding(8.dp).height(88.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The key joins identity and the isInvited flag as text, so "u1false" and "u1true"
                // stay distinct if the same person appears both connected and invited.
                items(filmstrip, key = { it.identity + it.isInvited }) { p -> FilmstripTile(p, viewModel) }
            }
        }

        // Wraps to a second line where the six buttons do not fit the width.
        FlowRow(
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 40.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // Colours read differently across buttons: the mic is neutral when on and red when
            // off, while camera, speaker and screen share are neutral when off and coloured when
            // on.
            CallActionButton(
                if (isMicEnabled) Icons.Default.Mic else Icons.Default.MicOff,
                if (isMicEnabled) "Микрофон" else "Микрофон выкл.",
                if (isMicEnabled) Color(0x33FFFFFF) else TalririxDarkColors.danger.copy(alpha = 0.8f),
            ) { viewModel.toggleMic() }
            CallActionButton(
                if (isCameraEnabled) Icons.Default.Videocam else Icons.Default.VideocamOff,
                if (isCameraEnabled) "Камера" else "Камера выкл.",
                if (isCameraEnabled) TalririxDarkColors.success.copy(alpha = 0.8f) else Color(0x33FFFFFF),
                onToggleCamera,
            )
            // The speaker icon stays the same in both states; only the label and colour change.
            CallActionButton(
                Icons.AutoMirrored.Filled.VolumeUp,
                if (isSpeakerEnabled) "Динамик" else "Динамик выкл.",
                if (isSpeakerEnabled) TalririxDarkColors.accent.copy(alpha = 0.8f) else Color(0x33FFFFFF),
            ) { viewModel.toggleSpeaker() }
            CallActionButton(
                if (isScreenShareEnabled) Lucide.ScreenShareOff else Lucide.ScreenShare,
                "Экран",
                if (isScreenShareEnabled) TalririxDarkColors.accent.copy(alpha = 0.8f) else Color(0x33FFFFFF),
                onScreenShare,
            )
            // Opens the add-to-call sheet through the root's showAddSheet flag.
            CallActionButton(Icons.Default.PersonAdd, "Добавить", Color(0x33FFFFFF), onAddToCall)
            CallActionButton(Icons.Default.CallEnd, "Завершить", TalririxDarkColors.danger.copy(alpha = 0.93f)) { viewModel.endCall() }
        }
    }
}

@Composable
private fun FilmstripTile(p: RemoteParticipantInfo, viewModel: CallViewModel) {
    // Invited tiles are not clickable; tapping a connected tile pins its identity to the stage.
    Box(
        modifier = Modifier
            .size(88.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF2A2A2A))
            .clickable(enabled = !p.isInvited) { viewModel.pinParticipant(p.identity) },
        contentAlignment = Alignment.Center,
    ) {
        // As on the stage, a screen share takes precedence over the camera, and the avatar is
        // shown when there is neither.
        val track = p.screenTrack ?: p.cameraTrack
        if (track != null) {
            VoiceVideoRenderer(track = track, onInitVideoRenderer = viewModel::initVideoRenderer, mirror = false, modifier = Modifier.fillMaxSize())
        } else {
            Avatar(name = p.name, avatarUrl = p.avatar.toFullUrl(), size = 48)
        }
        // Invited people get a "вызов…" suffix, so a pending tile is distinguishable from a
        // connected one without video.
        Text(
            if (p.isInvited) "${p.name} · вызов…" else p.name,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(4.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Color.Black.copy(alpha = 0.55f))
                .padding(horizontal = 4.dp),
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
        )
    }
}

// ══════════════════════════════════════════════════════════════════════════
//  Minimized bar and rejoin banner
// ══════════════════════════════════════════════════════════════════════════
@Composable
private fun MinimizedCallBar(state: CallState.Active, onExpand: () -> Unit, onEnd: () -> Unit) {
    // Tapping anywhere on the bar expands the call, while the round red button ends it through its
    // own click handler.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TalririxDarkColors.success)
            .clickable { onExpand() }
            .padding(top = 40.dp, bottom = 8.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(state.peerName, style = MaterialTheme.typography.bodyMedium, color = Color.White, fontWeight = FontWeight.SemiBold, maxLines = 1)
            CallTimer(state.startedAt, color = Color.White.copy(alpha = 0.85f))
        }
        IconButton(
            onClick = onEnd,
            modifier = Modifier.size(36.dp).clip(CircleShape).background(TalririxDarkColors.danger),
        ) {
            Icon(imageVector = Icons.Default.CallEnd, contentDescription = "Завершить", modifier = Modifier.size(18.dp), tint = Color.White)
        }
    }
}

@Composable
private fun RejoinBanner(title: String, onRejoin: () -> Unit, onDismiss: () -> Unit) {
    // Rejoin and dismiss are separate buttons; the microphone permission for rejoining is
    // requested by the root's wrapper, not here.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TalririxDarkColors.accent)
            .padding(top = 40.dp, bottom = 4.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyMedium, color = Color.White, fontWeight = FontWeight.SemiBold, maxLines = 1)
            Text("Звонок ещё идёт", style = MaterialTheme.typography.bodySmall, color = Color.White.copy(alpha = 0.85f))
        }
        TextButton(onClick = onRejoin) {
            Text("Вернуться", color = Color.White)
        }
        IconButton(onClick = onDismiss) {
            Icon(imageVector = Lucide.X, contentDescription = "Скрыть", tint = Color.White)
        }
    }
}

// ══════════════════════════════════════════════════════════════════════════
//  Helpers
// ══════════════════════════════════════════════════════════════════════════
@Composable
private fun CallActionButton(icon: ImageVector, label: String, color: Color, onClick: () -> Unit) {
    // The label doubles as the icon's content description, so each button is announced by its
    // visible text.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        IconButton(
            onClick = onClick,
            modifier = Modifier.size(52.dp).clip(CircleShape).background(color),
        ) {
            Icon(icon, contentDescription = label, tint = Color.White)
        }
        Spacer(Modifier.height(4.dp))
        Text(label, style = MaterialTheme.typography.labelSmall, color = Color.White, maxLines = 1)
    }
}

/** Elapsed time since [startedAt], ticking once a second. */
@Composable
private fun CallTimer(startedAt: Long, color: Color) {
    // now is state, so writing it on each tick recomposes the text. The loop is keyed on startedAt
    // and restarts when that changes. It is cancelled when the timer leaves composition, for
    // example on minimize or expand, because the bar and the full screen each own their own timer.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(startedAt) {
        while (true) {
            now = System.currentTimeMillis()
            delay(1_000)
        }
    }
    Text(formatDuration(now - startedAt), style = MaterialTheme.typography.bodyMedium, color = color)
}

/**
 * Whole seconds as minutes:seconds, with two-digit seconds and no hour field: 83_000 ms gives
 * "1:23" and 3_725_000 ms gives "62:05". A negative difference, such as a startedAt ahead of the
 * clock, is clamped to "0:00". The ended screen uses the same format, adding it only when
 * durationMs is above 0.
 */
private fun formatDuration(ms: Long): String {
    val sec = (ms / 1000).coerceAtLeast(0)
    return "${sec / 60}:${(sec % 60).toString().padStart(2, '0')}"
}
