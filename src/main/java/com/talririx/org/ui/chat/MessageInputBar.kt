package com.talririx.org.ui.chat

import android.content.Context
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.talririx.org.data.media.VideoNoteRecorder
import com.talririx.org.data.media.VoiceRecorder
import com.talririx.org.ui.theme.talririx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Composer: text field, attach menu, voice / video-note recording (MessageInputBarContent). */
@Composable
fun MessageInputBar(
    isSending: Boolean,
    isEditing: Boolean,
    editingText: String,
    onSend: (String) -> Unit,
    onCancelEdit: () -> Unit,
    onSendImages: (List<Uri>) -> Unit,
    onSendFile: (Uri) -> Unit,
    onSendVideo: (Uri) -> Unit,
    onSendVoice: (ByteArray, Long, List<Int>) -> Unit,
    onSendVideoNote: (ByteArray, Long) -> Unit,
    onTyping: () -> Unit,
) {
    val context = LocalContext.current
    val text = remember { mutableStateOf("") }
    LaunchedEffect(isEditing, editingText) { if (isEditing) text.value = editingText }
    BackHandler(enabled = isEditing) { onCancelEdit(); text.value = "" }
    val recordScope = rememberCoroutineScope()
    val voiceRecorder = remember { VoiceRecorder(context) }
    val videoNoteRecorder = remember { VideoNoteRecorder(context) }
    DisposableEffect(videoNoteRecorder) { VideoNoteRecorderDisposer(videoNoteRecorder) }
    val recordAudioPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    val videoNotePermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}
    val isRecording = remember { mutableStateOf(false) }
    val isLocked = remember { mutableStateOf(false) }
    val recordSeconds = remember { mutableStateOf(0) }
    val recordMode = remember { mutableStateOf("voice") }
    val recordAmplitude = remember { mutableStateOf(0) }
    val dragX = remember { mutableStateOf(0f) }
    val dragY = remember { mutableStateOf(0f) }
    val recordTimerJob = remember { mutableStateOf<Job?>(null) }
    val minDurationJob = remember { mutableStateOf<Job?>(null) }
    val showAttachSheet = remember { mutableStateOf(false) }
    val videoCameraReady = remember { mutableStateOf(false) }
    // The front camera is bound while a video note records; beginVideoNoteRecording waits for it.
    val lifecycleOwner = LocalLifecycleOwner.current
    val recordingVideoNote = isRecording.value && recordMode.value == "video_note"
    LaunchedEffect(recordingVideoNote) {
        if (recordingVideoNote) {
            videoNoteRecorder.bind(lifecycleOwner)
            videoCameraReady.value = true
        } else {
            videoCameraReady.value = false
        }
    }
    val pickImages = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        if (uris.isNotEmpty()) onSendImages(uris)
    }
    val pickVideo = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri -> uri?.let(onSendVideo) }
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let(onSendFile) }
    Box {
        MessageInputBarContent(
            text, recordScope, voiceRecorder, onSendVoice, videoNoteRecorder, context, onSendVideoNote,
            MaterialTheme.talririx, LocalDensity.current, isSending, onSend, recordAudioPermissionLauncher,
            videoNotePermissionLauncher, isRecording, isLocked, recordSeconds, recordMode, recordAmplitude,
            dragX, dragY, recordTimerJob, minDurationJob, showAttachSheet, onTyping, videoCameraReady,
        )()
        DropdownMenu(expanded = showAttachSheet.value, onDismissRequest = { showAttachSheet.value = false }) {
            DropdownMenuItem(text = { Text("Фото") }, onClick = {
                showAttachSheet.value = false
                pickImages.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            })
            DropdownMenuItem(text = { Text("Видео") }, onClick = {
                showAttachSheet.value = false
                pickVideo.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
            })
            DropdownMenuItem(text = { Text("Файл") }, onClick = {
                showAttachSheet.value = false
                pickFile.launch("*/*")
            })
        }
    }
}

/** Red dot (pulsing with the voice level) and m:ss of the running recording. */
@Composable
internal fun RecordingDotTimer(seconds: Int, isVoice: Boolean, amplitude: Int) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        val dot = if (isVoice) 8 + amplitude / 10 else 10
        Box(Modifier.size(dot.dp).background(Color.Red, CircleShape))
        Spacer(Modifier.width(8.dp))
        Text("%d:%02d".format(seconds / 60, seconds % 60), style = MaterialTheme.typography.bodyMedium)
    }
}

internal fun messageInputRecordMode(state: MutableState<String>): String = state.value
internal fun messageInputText(state: MutableState<String>): String = state.value
internal fun setMessageInputDragX(state: MutableState<Float>, value: Float) { state.value = value }
internal fun setMessageInputDragY(state: MutableState<Float>, value: Float) { state.value = value }
internal fun setMessageInputLocked(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal suspend fun PointerInputScope.startRecordingGesture(
    recorderScope: CoroutineScope,
    recordMode: MutableState<String>,
    context: Context,
    recordAudioPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    videoNotePermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    voiceRecorder: VoiceRecorder,
    isRecording: MutableState<Boolean>,
    videoNoteRecorder: VideoNoteRecorder,
    onSendVoice: (ByteArray, Long, List<Int>) -> Unit,
    isLocked: MutableState<Boolean>,
    dragX: MutableState<Float>,
    dragY: MutableState<Float>,
    recordTimerJob: MutableState<Job?>,
    recordSeconds: MutableState<Int>,
    onSendVideoNote: (ByteArray, Long) -> Unit,
    videoCameraReady: MutableState<Boolean>,
    recordAmplitude: MutableState<Int>,
    minDurationJob: MutableState<Job?>,
) = RecordGestureLoop(
    recorderScope, recordMode, context, recordAudioPermissionLauncher, videoNotePermissionLauncher, voiceRecorder,
    isRecording, recordAmplitude, onSendVoice, isLocked, dragX, dragY, recordTimerJob, recordSeconds,
    videoNoteRecorder, videoCameraReady, onSendVideoNote, minDurationJob,
).handle(this)

/** Locked-mode Cancel / Send: finishes the running voice or video-note recording. */
internal fun cancelActiveRecording(
    recorderScope: CoroutineScope, recordMode: MutableState<String>, voiceRecorder: VoiceRecorder,
    onSendVoice: (ByteArray, Long, List<Int>) -> Unit, isRecording: MutableState<Boolean>, recordSeconds: MutableState<Int>,
    isLocked: MutableState<Boolean>, dragX: MutableState<Float>, dragY: MutableState<Float>, recordTimerJob: MutableState<Job?>,
    videoNoteRecorder: VideoNoteRecorder, context: Context, onSendVideoNote: (ByteArray, Long) -> Unit, minDurationJob: MutableState<Job?>,
) = endActiveRecording(false, recorderScope, recordMode, voiceRecorder, onSendVoice, isRecording, recordSeconds,
    isLocked, dragX, dragY, recordTimerJob, videoNoteRecorder, context, onSendVideoNote, minDurationJob)

internal fun sendActiveRecording(
    recorderScope: CoroutineScope, recordMode: MutableState<String>, voiceRecorder: VoiceRecorder,
    onSendVoice: (ByteArray, Long, List<Int>) -> Unit, isRecording: MutableState<Boolean>, recordSeconds: MutableState<Int>,
    isLocked: MutableState<Boolean>, dragX: MutableState<Float>, dragY: MutableState<Float>, recordTimerJob: MutableState<Job?>,
    videoNoteRecorder: VideoNoteRecorder, context: Context, onSendVideoNote: (ByteArray, Long) -> Unit, minDurationJob: MutableState<Job?>,
) = endActiveRecording(true, recorderScope, recordMode, voiceRecorder, onSendVoice, isRecording, recordSeconds,
    isLocked, dragX, dragY, recordTimerJob, videoNoteRecorder, context, onSendVideoNote, minDurationJob)

private fun endActiveRecording(
    send: Boolean, recorderScope: CoroutineScope, recordMode: MutableState<String>, voiceRecorder: VoiceRecorder,
    onSendVoice: (ByteArray, Long, List<Int>) -> Unit, isRecording: MutableState<Boolean>, recordSeconds: MutableState<Int>,
    isLocked: MutableState<Boolean>, dragX: MutableState<Float>, dragY: MutableState<Float>, recordTimerJob: MutableState<Job?>,
    videoNoteRecorder: VideoNoteRecorder, context: Context, onSendVideoNote: (ByteArray, Long) -> Unit, minDurationJob: MutableState<Job?>,
) {
    recorderScope.launch {
        if (recordMode.value == "voice") {
            finishVoiceRecording(voiceRecorder, onSendVoice, isRecording, recordSeconds, isLocked, dragX, dragY, recordTimerJob, send)
        } else {
            finishVideoNoteRecording(videoNoteRecorder, context, onSendVideoNote, isRecording, recordSeconds,
                isLocked, dragX, dragY, recordTimerJob, minDurationJob, send)
        }
    }
}

internal fun beginVoiceRecording(
    voiceRecorder: VoiceRecorder, recordScope: CoroutineScope, isRecording: MutableState<Boolean>,
    recordAmplitude: MutableState<Int>, onSendVoice: (ByteArray, Long, List<Int>) -> Unit, isLocked: MutableState<Boolean>,
    dragX: MutableState<Float>, dragY: MutableState<Float>, recordTimerJob: MutableState<Job?>, recordSeconds: MutableState<Int>,
) {
    voiceRecorder.start(recordScope) { recordAmplitude.value = it }
    isRecording.value = true
    recordSeconds.value = 0
    recordTimerJob.value = recordScope.launch { while (true) { delay(1_000); recordSeconds.value += 1 } }
}

internal suspend fun beginVideoNoteRecording(
    videoNoteRecorder: VideoNoteRecorder, recordScope: CoroutineScope, videoCameraReady: MutableState<Boolean>,
    isRecording: MutableState<Boolean>, context: Context, onSendVideoNote: (ByteArray, Long) -> Unit,
    recordSeconds: MutableState<Int>, isLocked: MutableState<Boolean>, dragX: MutableState<Float>, dragY: MutableState<Float>,
    recordTimerJob: MutableState<Job?>, minDurationJob: MutableState<Job?>,
) {
    isRecording.value = true
    snapshotFlow { videoCameraReady.value }.first { it }
    videoNoteRecorder.start()
    recordSeconds.value = 0
    // CameraX needs a moment of recording before stop() gives a playable file.
    minDurationJob.value = recordScope.launch { delay(1_000) }
    recordTimerJob.value = recordScope.launch {
        while (recordSeconds.value < 60) { delay(1_000); recordSeconds.value += 1 }
        recordScope.launch {
            finishVideoNoteRecordingOnBegin(videoNoteRecorder, context, onSendVideoNote, isRecording, recordSeconds,
                isLocked, dragX, dragY, recordTimerJob, minDurationJob)
        }
    }
}

internal fun finishVoiceRecording(
    voiceRecorder: VoiceRecorder, onSendVoice: (ByteArray, Long, List<Int>) -> Unit, isRecording: MutableState<Boolean>,
    recordSeconds: MutableState<Int>, isLocked: MutableState<Boolean>, dragX: MutableState<Float>, dragY: MutableState<Float>,
    recordTimerJob: MutableState<Job?>, send: Boolean,
) {
    recordTimerJob.value?.cancel()
    recordTimerJob.value = null
    if (send) {
        voiceRecorder.stop()?.let { file ->
            onSendVoice(file.readBytes(), recordSeconds.value * 1_000L, voiceRecorder.waveform.toList())
            file.delete()
        }
    } else {
        voiceRecorder.cancel()
    }
    isRecording.value = false; isLocked.value = false; recordSeconds.value = 0; dragX.value = 0f; dragY.value = 0f
}

internal suspend fun finishVideoNoteRecording(
    recorder: VideoNoteRecorder, context: Context, onSendVideoNote: (ByteArray, Long) -> Unit,
    isRecording: MutableState<Boolean>, recordSeconds: MutableState<Int>, isLocked: MutableState<Boolean>,
    dragX: MutableState<Float>, dragY: MutableState<Float>, recordTimerJob: MutableState<Job?>,
    minDurationJob: MutableState<Job?>, send: Boolean,
) {
    recordTimerJob.value?.cancel()
    recordTimerJob.value = null
    minDurationJob.value?.join()
    minDurationJob.value = null
    val result = recorder.stop()
    if (send && result != null) onSendVideoNote(result.first, result.second)
    isRecording.value = false; isLocked.value = false; recordSeconds.value = 0; dragX.value = 0f; dragY.value = 0f
}
