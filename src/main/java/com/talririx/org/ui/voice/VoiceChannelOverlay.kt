package com.talririx.org.ui.voice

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
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.ScreenShare
import com.composables.icons.lucide.ScreenShareOff
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.dto.VoiceMemberDto
import com.talririx.org.data.voice.VoiceChannelState
import com.talririx.org.ui.theme.TalririxDarkColors
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.VideoTrack
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import livekit.org.webrtc.RendererCommon
import livekit.org.webrtc.VideoSink

/**
 * Voice channel overlay. Shows a progress indicator while connecting and,
 * once connected, either a minimized bar or the full-screen voice UI:
 * - Stage tile at top (largest)
 * - Horizontal filmstrip with other participants
 * - Self-view PiP in the top-right corner
 * - Bottom control bar with mic/camera/screenshare/leave
 */
@Composable
fun VoiceChannelOverlay(
    model: VoiceChannelViewModel = hiltViewModel(),
) {
    // Each model flow is collected with lifecycle awareness, so collection pauses while the host
    // lifecycle is below STARTED and any new value recomposes the overlay. The values below are
    // snapshots passed down as plain parameters, not flows.
    val channelState by model.state.collectAsStateWithLifecycle()
    val voiceMembers by model.voiceMembers.collectAsStateWithLifecycle()
    val isMicEnabled by model.isMicEnabled.collectAsStateWithLifecycle()
    val isCameraEnabled by model.isCameraEnabled.collectAsStateWithLifecycle()
    val isScreenShareEnabled by model.isScreenShareEnabled.collectAsStateWithLifecycle()
    val localVideoTrack by model.localVideoTrack.collectAsStateWithLifecycle()
    val remoteCameraTracks by model.remoteCameraTracks.collectAsStateWithLifecycle()
    val remoteScreenTracks by model.remoteScreenTracks.collectAsStateWithLifecycle()
    val isMinimized by model.isMinimized.collectAsStateWithLifecycle()
    val stageIdentity by model.stageIdentity.collectAsStateWithLifecycle()

    val context = androidx.compose.ui.platform.LocalContext.current

    // ── Permission launcher for camera ──
    val pendingCameraAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    // The result callback runs the action parked in pendingCameraAction only when permission is
    // granted, and clears it either way. A denied request therefore drops the action instead of
    // keeping it for a later grant.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) pendingCameraAction.value?.invoke()
        pendingCameraAction.value = null
    }

    // Runs the action at once if CAMERA is already granted; otherwise it parks the action and asks
    // the system. Only one action can be parked, so a second request made before the first answer
    // replaces it.
    val requestCameraPermission = { action: () -> Unit ->
        val hasPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        if (hasPerm) action()
        else {
            // The action is stored before launching so the result callback can find it when the
            // dialog returns.
            pendingCameraAction.value = action
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    // ── Screen capture launcher (MediaProjection) ──
    val screenCaptureLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            // Only an OK result with a non-null Intent reaches the model. That Intent carries the
            // user's MediaProjection consent and is what startScreenShare receives.
            model.startScreenShare(result.data!!)
        } else {
            // A denied or cancelled consent dialog is only logged, and the share state is left as
            // it was.
            Log.w("Talririx", "🎙 Screen share permission denied/cancelled")
        }
    }

    // Works as a toggle. It reads the model's current value at click time rather than the
    // recomposed snapshot. An active share is stopped directly; otherwise the system
    // capture-consent dialog is shown, and its result is handled by screenCaptureLauncher above.
    val requestScreenShare = {
        if (model.isScreenShareEnabled.value) {
            // Currently sharing → stop
            model.stopScreenShare()
        } else {
            // Request MediaProjection permission
            val mgr = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            screenCaptureLauncher.launch(mgr.createScreenCaptureIntent())
        }
    }

    // Binding the state to s lets the Connected branch read channelName through a smart cast. Idle
    // and Error both draw nothing, so the overlay takes up the screen only while connecting or
    // connected.
    when (val s = channelState) {
        VoiceChannelState.Idle -> { /* nothing */ }
        // A dimmed full-screen scrim with a white spinner is drawn over whatever lies behind the
        // overlay.
        VoiceChannelState.Connecting -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.7f)),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = Color.White)
            }
        }
        is VoiceChannelState.Connected -> {
            // The minimized bar and the full view share the same model callbacks, so muting or
            // leaving from either has the same effect. Only the full view offers camera, screen
            // share and pinning.
            if (isMinimized) {
                MinimizedVoiceBar(
                    channelName = s.channelName,
                    isMic = isMicEnabled,
                    onExpand = { model.expand() },
                    onToggleMic = { model.toggleMic() },
                    onLeave = { model.leave() },
                )
            } else {
                // Camera toggling is wrapped in requestCameraPermission, so toggleCamera runs only
                // once CAMERA is granted; switching camera and pinning go straight to the model.
                // initVideoRenderer is passed as a function reference and is called for each
                // SurfaceViewRenderer created in the tree below.
                FullVoiceScreen(
                    channelName = s.channelName,
                    members = voiceMembers,
                    currentUserId = model.getCurrentUserId(),
                    localVideoTrack = localVideoTrack,
                    remoteCameraTracks = remoteCameraTracks,
                    remoteScreenTracks = remoteScreenTracks,
                    micEnabled = isMicEnabled,
                    cameraEnabled = isCameraEnabled,
                    screenShareEnabled = isScreenShareEnabled,
                    stageIdentity = stageIdentity,
                    onToggleMic = { model.toggleMic() },
                    onToggleCamera = { requestCameraPermission { model.toggleCamera() } },
                    onSwitchCamera = { model.switchCamera() },
                    onScreenShare = requestScreenShare,
                    onMinimize = { model.minimize() },
                    onLeave = { model.leave() },
                    onPin = { id -> model.pinParticipant(id) },
                    onUnpin = { model.unpinParticipant() },
                    onVisibleFilmstripTiles = { ids -> model.onVisibleFilmstripTiles(ids) },
                    onInitVideoRenderer = model::initVideoRenderer,
                )
            }
        }
        is VoiceChannelState.Error -> { }
    }
}

// ══════════════════════════════════════════════════════════════════════════
//  Full voice screen
// ══════════════════════════════════════════════════════════════════════════
@Composable
private fun FullVoiceScreen(
    channelName: String,
    members: List<com.talririx.org.data.api.dto.VoiceMemberDto>,
    currentUserId: String?,
    localVideoTrack: LocalVideoTrack?,
    remoteCameraTracks: Map<String, VideoTrack>,
    remoteScreenTracks: Map<String, VideoTrack>,
    micEnabled: Boolean,
    cameraEnabled: Boolean,
    screenShareEnabled: Boolean,
    stageIdentity: String?,
    onToggleMic: () -> Unit,
    onToggleCamera: () -> Unit,
    onSwitchCamera: () -> Unit,
    onScreenShare: () -> Unit,
    onMinimize: () -> Unit,
    onLeave: () -> Unit,
    onPin: (String) -> Unit,
    onUnpin: () -> Unit,
    onVisibleFilmstripTiles: (Set<String>) -> Unit,
    onInitVideoRenderer: (SurfaceViewRenderer) -> Unit,
) {
    // Only members with a non-null user id who are not the current user get tiles; if
    // currentUserId is null, every member with an id stays. The header count below still uses the
    // full members list, so it includes the current user.
    val otherMembers = members.filter { it.user?.id != null && it.user?.id != currentUserId }

    // Stage tile: the pinned participant, or the first other member.
    val stageMember = otherMembers.find { it.user?.id == stageIdentity } ?: otherMembers.firstOrNull()
    // A pinned identity that matches no other member falls back to the first other member. With no
    // other members, stageMember and stageUserId are both null and the empty-channel placeholder
    // is drawn instead.
    val stageUserId = stageMember?.user?.id

    // The filmstrip holds everyone except the stage member, so a participant never shows in both
    // places at once.
    val filmstripMembers = otherMembers.filter { it.user?.id != stageUserId }

    // True only when the stage member has a remote screen track. This flag gates pinch, pan and
    // double-tap zoom, and it is one of the keys that resets zoom.
    val hasScreenShareOnStage = stageUserId != null && remoteScreenTracks.containsKey(stageUserId)

    // ── Zoom/pan state — resets when stage content changes ──
    // UI visibility toggle for fullscreen stage mode
    val uiVisible = remember { mutableStateOf(true) }

    // Zoom state for the stage video: a scale kept in 1..6 and pixel offsets applied through
    // graphicsLayer. Scaling happens around the tile centre, so the offsets are measured from that
    // centre.
    var zoomScale by remember { mutableStateOf(1f) }
    var zoomOffsetX by remember { mutableStateOf(0f) }
    var zoomOffsetY by remember { mutableStateOf(0f) }

    // Reset zoom/pan when stage content changes (pinned user or screen share toggle)
    LaunchedEffect(stageUserId, hasScreenShareOnStage) {
        // This effect also runs on first composition. Any change of stage member, or of whether a
        // screen share is on stage, returns the view to scale 1 with no offset, so a zoom set for
        // one stream never carries over to another.
        zoomScale = 1f
        zoomOffsetX = 0f
        zoomOffsetY = 0f
    }

    // The outer Box is a full-screen container. All content lives in the Column, which stacks the
    // header, the stage plus filmstrip, and the controls from top to bottom.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // When uiVisible is false, the header and controls are removed rather than hidden, so the
        // weighted middle column grows into their space.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF1B1B1B)),
        ) {
            // ── Header bar ──
            if (uiVisible.value) Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 8.dp, top = 40.dp, end = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Minimizing only switches the model to the bar view; the call stays connected.
                IconButton(onClick = onMinimize) {
                    Icon(Icons.Default.ArrowDownward, contentDescription = "Свернуть", tint = Color.White)
                }
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "🔊 $channelName",
                        style = MaterialTheme.typography.titleLarge,
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The count includes every member, the current user too. pluralParticipants
                    // picks the Russian noun form: 1 and 21 take the singular, 3 takes the few
                    // form, and 12 and 25 take the many form.
                    Text(
                        text = "${members.size} ${members.size.pluralParticipants()}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.White.copy(alpha = 0.7f),
                    )
                }
            }

            // weight(1f) gives this column whatever space the header and controls leave. Inside it
            // the stage takes weight(1f) again, so the fixed-height filmstrip is measured first
            // and the stage gets the rest.
            Column(modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp)) {
                // ── Stage tile — takes all remaining space ──
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .pointerInput(hasScreenShareOnStage) {
                            // pointerInput is keyed on hasScreenShareOnStage, so the block
                            // restarts when a share appears or disappears, and the transform
                            // detector is added or dropped. The two detectors run as sibling
                            // coroutines so taps and pinches are watched at the same time.
                            coroutineScope {
                                // Tap toggles the controls; double-tap zooms a shared screen or unpins the stage
                                launch {
                                    // A single tap flips uiVisible on any stage. A double tap on a
                                    // camera or avatar stage unpins it. On a shared screen, a
                                    // double tap resets an existing zoom or, if there is none,
                                    // zooms to 3x.
                                    detectTapGestures(
                                        onTap = { uiVisible.value = !uiVisible.value },
                                        onDoubleTap = { tapPos ->
                                            if (!hasScreenShareOnStage) {
                                                // After unpinning, the stage falls back to the first
                                                // other member on the next composition.
                                                onUnpin()
                                            } else if (zoomScale > 1f) {
                                                zoomScale = 1f
                                                zoomOffsetX = 0f
                                                zoomOffsetY = 0f
                                            } else {
                                                // The fixed double-tap zoom level sits below the 6x
                                                // pinch limit.
                                                val targetScale = 3f
                                                zoomScale = targetScale
                                                // Keep the tapped point under the finger (scaling is around the centre)
                                                zoomOffsetX = (size.width / 2f - tapPos.x) * (targetScale - 1f)
                                                // The same rule applies vertically: height 600 and a
                                                // tap at y 100 give (300 - 100)·2 = 400.
                                                zoomOffsetY = (size.height / 2f - tapPos.y) * (targetScale - 1f)
                                            }
                                        },
                                    )
                                }

                                // Only handle pinch-zoom and pan for screen share
                                if (hasScreenShareOnStage) {
                                    launch {
                                        // zoom is the scale factor for each event, so the scale is
                                        // multiplied and clamped to 1..6; at 4x, a pinch factor of
                                        // 2 gives 8, which is clamped to 6. Pan is added as raw
                                        // pixels while zoomed. Once the scale returns to 1, the
                                        // offsets are zeroed so the picture snaps back to centre.
                                        detectTransformGestures { _, pan, zoom, _ ->
                                            zoomScale = (zoomScale * zoom).coerceIn(1f, 6f)
                                            if (zoomScale > 1f) {
                                                zoomOffsetX += pan.x
                                                zoomOffsetY += pan.y
                                            } else {
                                                zoomOffsetX = 0f
                                                zoomOffsetY = 0f
                                            }
                                        }
                                    }
                                }
                            }
                        },
                    contentAlignment = Alignment.TopStart,
                ) {
                    // A screen share wins over a camera for the stage member. If neither exists,
                    // stageTrack is null and the tile shows the avatar or initial.
                    val stageTrack =
                        stageUserId?.let { remoteScreenTracks[it] ?: remoteCameraTracks[it] }
                    if (stageMember != null) {
                        // ParticipantTile applies the graphicsLayer modifier only to the video
                        // renderer, so zoom and pan move the picture while the tile's rounded
                        // clip, background and name badge stay fixed. Tile clicks are off here so
                        // the stage's own gesture handling receives the input.
                        ParticipantTile(
                            dto = stageMember,
                            track = stageTrack,
                            localTrack = null,
                            onInitVideoRenderer = onInitVideoRenderer,
                            mirror = false,
                            fill = true,
                            type = RendererCommon.ScalingType.SCALE_ASPECT_FIT,
                            modifier = Modifier.graphicsLayer(
                                scaleX = zoomScale,
                                scaleY = zoomScale,
                                translationX = zoomOffsetX,
                                translationY = zoomOffsetY,
                            ),
                            isClickable = false,
                        )
                    } else {
                        // Shown when no member other than the current user has a user id.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color(0xFF2A2A2A)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                "Вы одни в канале",
                                color = Color.White.copy(alpha = 0.6f),
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }

                    // Self-view PiP in top-right corner
                    if (localVideoTrack != null || cameraEnabled) {
                        // The PiP box appears as soon as the camera is reported enabled, even
                        // before a local track exists, and until then it is an empty black
                        // rectangle. It sits inside the stage Box, so it stays visible when a tap
                        // hides the header, filmstrip and controls.
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(10.dp)
                                .width(80.dp)
                                .height(110.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(Color.Black),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            if (localVideoTrack != null) {
                                // The local preview is mirrored and keeps the default
                                // SCALE_ASPECT_FILL, so it fills the 80 by 110 dp box by cropping
                                // rather than letter-boxing.
                                VoiceVideoRenderer(
                                    track = localVideoTrack,
                                    onInitVideoRenderer = onInitVideoRenderer,
                                    mirror = true,
                                    modifier = Modifier
                                        .fillMaxSize(),
                                )
                            }
                        }
                    }
                }

                // ── Filmstrip (remote participants) ──
                if (uiVisible.value && filmstripMembers.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    // The list state lives inside the if block. Hiding the filmstrip with a tap
                    // discards the scroll position, and a fresh state is created when the
                    // filmstrip returns.
                    val filmstripListState = rememberLazyListState()
                    // Keyed on the list state, this collector restarts with each new state.
                    // snapshotFlow re-reads visibleItemsInfo on layout changes and emits only when
                    // the key list differs. Non-String keys are dropped, and the model receives
                    // the set of visible user ids; scrolling from tiles a, b, c to b, c, d reports
                    // {b, c, d}.
                    LaunchedEffect(filmstripListState) {
                        snapshotFlow { filmstripListState.layoutInfo.visibleItemsInfo.map { it.key as? String } }
                            .collect { visible ->
                                onVisibleFilmstripTiles(visible.filterNotNull().toSet())
                            }
                    }
                    // The row is fixed at 88 dp high with 88 dp square tiles, so the stage above
                    // gets all the remaining height.
                    LazyRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(88.dp),
                        state = filmstripListState,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Items are keyed by user id, so each tile and its renderer stay with
                        // their participant when the list reorders, and these keys are what the
                        // visibility collector reports. Members here were filtered to have a
                        // non-null id, so the empty-string fallback is not reached.
                        items(
                            filmstripMembers,
                            key = { it.user?.id ?: "" }) { m ->
                            val mId = m.user?.id ?: ""
                            // The same rule as the stage applies: a screen share over a camera,
                            // else null for the avatar placeholder.
                            val track = remoteScreenTracks[mId] ?: remoteCameraTracks[mId]

                            // The click sits on this wrapper, not on the tile, and pins the member
                            // to the stage; the tile itself has clicks disabled.
                            Box(
                                modifier = Modifier
                                    .width(88.dp)
                                    .height(88.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .clickable { onPin(mId) },
                            ) {
                                ParticipantTile(
                                    dto = m,
                                    track = track,
                                    localTrack = null,
                                    onInitVideoRenderer = onInitVideoRenderer,
                                    mirror = false,
                                    fill = true,
                                    type = RendererCommon.ScalingType.SCALE_ASPECT_FIT,
                                    isClickable = false,
                                )
                            }
                        }
                    }
                }
            }

            // ── Bottom controls ──
            if (uiVisible.value) Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp, bottom = 40.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceEvenly,
            ) {
                // Mic toggle
                VoiceActionButton(
                    icon = if (micEnabled) Icons.Default.Mic else Icons.Default.MicOff,
                    color = if (micEnabled) Color(0x33FFFFFF) else TalririxDarkColors.danger.copy(
                        alpha = 0.8f
                    ),
                    onClick = onToggleMic,
                    label = if (micEnabled) "Микрофон" else "Выкл.",
                )
                // Camera toggle
                VoiceActionButton(
                    icon = if (cameraEnabled) Icons.Default.Videocam else Icons.Default.VideocamOff,
                    color = if (cameraEnabled) TalririxDarkColors.success.copy(alpha = 0.8f) else Color(
                        0x33FFFFFF
                    ),
                    onClick = onToggleCamera,
                    label = if (cameraEnabled) "Камера" else "Выкл.",
                )
                // Switch camera (only when camera is on)
                if (cameraEnabled) {
                    // Shown only while the camera is on. It adds a fifth button, and SpaceEvenly
                    // redistributes the row to fit it.
                    VoiceActionButton(
                        icon = Icons.Default.Cameraswitch,
                        color = Color(0x33FFFFFF),
                        onClick = onSwitchCamera,
                        label = "Пер-нуть",
                    )
                }
                // Screen share (Lucide icons)
                VoiceActionButton(
                    icon = if (screenShareEnabled) Lucide.ScreenShareOff else Lucide.ScreenShare,
                    color = if (screenShareEnabled) TalririxDarkColors.accent.copy(alpha = 0.8f) else Color(
                        0x33FFFFFF
                    ),
                    onClick = onScreenShare,
                    label = "Экран",
                )
                // Leave
                VoiceActionButton(
                    icon = Icons.Default.CallEnd,
                    color = TalririxDarkColors.danger.copy(alpha = 0.93f),
                    onClick = onLeave,
                    label = "Выйти",
                )
            }
        }
    }
}

// ══════════════════════════════════════════════════════════════════════════
//  Participant tile (stage or filmstrip)
// ══════════════════════════════════════════════════════════════════════════
@Composable
private fun ParticipantTile(
    dto: VoiceMemberDto?,
    track: VideoTrack?,
    localTrack: LocalVideoTrack?,
    onInitVideoRenderer: (SurfaceViewRenderer) -> Unit,
    mirror: Boolean = false,
    fill: Boolean = false,
    type: RendererCommon.ScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL,
    modifier: Modifier = Modifier,
    isClickable: Boolean = true,
    onClick: () -> Unit = {},
) {
    // A remote track is preferred over a local one. With neither, the tile shows the avatar or the
    // initial.
    val effectiveTrack = track ?: localTrack
    // Without a member or name, the label falls back to "Вы". The first character of the label is
    // the initial in the no-avatar case, so an empty name gives an empty initial.
    val displayName = dto?.user?.name ?: "Вы"

    // Filled tile takes all available space; otherwise a square tile.
    val sizeModifier = if (fill) Modifier.fillMaxSize() else Modifier.fillMaxWidth().aspectRatio(1f)
    // The caller's modifier is not applied here but to the video renderer inside, so transforms
    // such as the stage zoom affect only the video. The click modifier comes after clip and
    // background, so its ripple stays inside the rounded shape.
    Box(
        modifier = sizeModifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF2A2A2A))
            .then(if (isClickable) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        if (effectiveTrack != null) {
            // scalingType is forwarded unchanged. With SCALE_ASPECT_FIT, the renderer sizes itself
            // to the video's aspect ratio inside this full-size box.
            VoiceVideoRenderer(
                track = effectiveTrack,
                onInitVideoRenderer = onInitVideoRenderer,
                mirror = mirror,
                modifier = Modifier
                    .fillMaxSize()
                    .then(modifier),
                scalingType = type,
            )
        } else {
            // Avatar placeholder
            if (dto?.user?.avatar != null) {
                // The avatar path is expanded to a full URL before Coil loads it. The non-null
                // assertion relies on the avatar check just above.
                AsyncImage(
                    model = dto.user!!.avatar.toFullUrl(),
                    contentDescription = null,
                    modifier = Modifier
                        .size(72.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Text(
                    text = displayName.take(1),
                    style = MaterialTheme.typography.headlineLarge,
                    color = Color.White,
                )
            }
        }

        // Name badge
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(6.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Color.Black.copy(alpha = 0.55f))
                .padding(horizontal = 6.dp, vertical = 2.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                displayName,
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

// ══════════════════════════════════════════════════════════════════════════
//  video renderer
// ══════════════════════════════════════════════════════════════════════════
@Composable
internal fun VoiceVideoRenderer(
    track: VideoTrack,
    onInitVideoRenderer: (SurfaceViewRenderer) -> Unit,
    mirror: Boolean,
    modifier: Modifier = Modifier,
    scalingType: RendererCommon.ScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL,
    onSizeChanged: (Int, Int) -> Unit = { _, _ -> },
) {
    // rendererRef and attachedTrack survive recomposition and record which view exists and which
    // track it is attached to. Both the update block and the release effect depend on these values
    // being current.
    val rendererRef = remember { mutableStateOf<SurfaceViewRenderer?>(null) }
    val attachedTrack = remember { mutableStateOf<VideoTrack?>(null) }

    // For SCALE_ASPECT_FIT: track actual video aspect ratio
    val isAspectFit = scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FIT
    // Reset to 16:9 whenever the track instance changes, and used until the first frame reports
    // real dimensions.
    var videoAspect by remember(track) { mutableStateOf(16f / 9f) } // default 16:9

    if (isAspectFit) {
        // In aspect-fit mode, a separate VideoSink is attached to the track alongside the view,
        // only to read frame sizes. It is removed when the track changes or the composable leaves
        // composition.
        DisposableEffect(track) {
            val sink = VideoSink { frame ->
                val w = frame.rotatedWidth
                val h = frame.rotatedHeight
                // rotatedWidth and rotatedHeight account for frame rotation, so a 1280x720 frame
                // rotated 90 degrees reports 720 by 1280 and gives 0.5625. The height check avoids
                // dividing by zero.
                if (h > 0) {
                    val newAspect = w.toFloat() / h.toFloat()
                    // Only changes larger than 0.01 are written, so repeated frames of the same
                    // size do not cause recomposition.
                    if (kotlin.math.abs(newAspect - videoAspect) > 0.01f) {
                        videoAspect = newAspect
                    }
                }
            }
            track.addRenderer(sink)
            onDispose { track.removeRenderer(sink) }
        }
    }

    // The outer Box takes the caller's modifier and centres the view, so an aspect-fit video is
    // letter-boxed inside whatever space the caller gives.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        val aspectModifier = if (isAspectFit) {
            // aspectRatio sizes the view to the largest box of that ratio that fits. A 0.5625
            // stream in a 400 by 300 space becomes about 169 by 300.
            Modifier.aspectRatio(videoAspect)
        } else {
            Modifier.fillMaxSize()
        }
        // factory runs once per view instance; update runs after it and again on each
        // recomposition with new parameters. In aspect-fit mode the scaling type is set only in
        // factory, and update leaves it alone.
        AndroidView(
            modifier = aspectModifier,
            factory = { context ->
                SurfaceViewRenderer(context).apply {
                    // The caller's init hook receives the view before any renderer setting or
                    // track attachment, so its setup happens first.
                    onInitVideoRenderer(this)
                    setEnableHardwareScaler(true)
                    // For SCALE_ASPECT_FIT: use fill mode on renderer since
                    // the container is already sized to the video's aspect ratio.
                    setScalingType(
                        if (isAspectFit) RendererCommon.ScalingType.SCALE_ASPECT_FILL else scalingType
                    )
                    setMirror(mirror)
                    // Stored so the release effect can reach this view later.
                    rendererRef.value = this
                    track.addRenderer(this)
                    // Recording the attached track lets update tell whether the track parameter
                    // has changed since.
                    attachedTrack.value = track
                }
            },
            update = { view ->
                if (!isAspectFit) view.setScalingType(scalingType)
                view.setMirror(mirror)
                if (attachedTrack.value !== track) {
                    // The comparison is by reference, so a new track instance, even for the same
                    // participant, moves the view from the old track to the new one. The view is
                    // fed by one track at a time.
                    attachedTrack.value?.removeRenderer(view)
                    track.addRenderer(view)
                    attachedTrack.value = track
                }
            },
        )
    }

    // When the renderer leaves composition it is taken off the track it shows last and released.
    DisposableEffect(Unit) {
        // Keyed on Unit, so this effect starts once when the renderer enters composition and
        // disposes when it leaves. The state holders are passed rather than their values because
        // the view and the attached track can change after the effect starts.
        RendererReleaseOnDispose(rendererRef, attachedTrack)
    }
}

// ══════════════════════════════════════════════════════════════════════════
//  Minimized bar
// ══════════════════════════════════════════════════════════════════════════
@Composable
private fun MinimizedVoiceBar(
    channelName: String,
    isMic: Boolean,
    onExpand: () -> Unit,
    onToggleMic: () -> Unit,
    onLeave: () -> Unit,
) {
    // The whole bar expands on click, while the two IconButtons consume their own clicks, so
    // muting or leaving does not also expand the view. The background is drawn before the padding,
    // so the colour extends through the 40 dp top padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TalririxDarkColors.success)
            .padding(top = 40.dp, bottom = 8.dp)
            .padding(horizontal = 16.dp)
            .clickable { onExpand() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // This leading icon is always the mic glyph; the button on the right shows the mute state.
        Icon(
            imageVector = Icons.Default.Mic,
            contentDescription = null,
            tint = Color.White,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "🔊 $channelName",
                style = MaterialTheme.typography.bodyMedium,
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            Text(
                text = "В голосовом канале",
                style = MaterialTheme.typography.bodySmall,
                color = Color.White.copy(alpha = 0.85f),
                maxLines = 1,
            )
        }
        // The background switches to the danger colour while the mic is muted.
        IconButton(
            onClick = onToggleMic,
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(if (isMic) Color(0x33FFFFFF) else TalririxDarkColors.danger),
        ) {
            Icon(
                imageVector = if (isMic) Icons.Default.Mic else Icons.Default.MicOff,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(18.dp),
            )
        }
        Spacer(Modifier.width(8.dp))
        IconButton(
            onClick = onLeave,
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(TalririxDarkColors.danger),
        ) {
            Icon(
                Icons.Default.CallEnd, null, tint = Color.White, modifier = Modifier.size(18.dp)
            )
        }
    }
}

// ══════════════════════════════════════════════════════════════════════════
//  Action button helper
// ══════════════════════════════════════════════════════════════════════════
@Composable
private fun VoiceActionButton(
    icon: ImageVector,
    color: Color,
    onClick: () -> Unit,
    label: String,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The Box draws the 60 dp coloured circle, while the IconButton inside handles the click.
        // The tappable area is therefore the IconButton's own size, not the whole circle.
        Box(
            modifier = Modifier
                .size(60.dp)
                .clip(CircleShape)
                .background(color),
            contentAlignment = Alignment.Center,
        ) {
            IconButton(onClick = onClick) {
                // label also serves as the content description, so accessibility services read the
                // same short text that is shown below.
                Icon(icon, contentDescription = label, tint = Color.White)
            }
        }
        Spacer(Modifier.height(4.dp))
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = Color.White,
        )
    }
}

// ── Helpers ──
private fun Int.pluralParticipants(): String {
    // Chooses the Russian noun form for a participant count. Endings 11 to 14 in the last two
    // digits always take the many form, so 111 takes the many form even though it ends in 1.
    val mod = this % 10
    val modHundred = this % 100
    return when {
        modHundred in 11..14 -> "участников"
        // This branch covers counts such as 1, 21 and 101.
        mod == 1 -> "участник"
        // This branch covers counts such as 2, 23 and 104. Everything else, including 0 and counts
        // ending in 5 to 9, falls to the many form.
        mod in 2..4 -> "участника"
        else -> "участников"
    }
}
