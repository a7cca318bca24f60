/*
 * Starts a recording after the button has been held for 400 ms. It then checks the permission
 * needed for the current mode. If the permission is granted, it begins the voice or video-note
 * recorder. If not, it clears the started flag and launches the matching permission request, so
 * finishRecording treats the release as a mode toggle rather than a recording to finish.
 */
package com.talririx.org.ui.chat

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

import com.talririx.org.data.media.VideoNoteRecorder
import com.talririx.org.data.media.VoiceRecorder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

import kotlin.jvm.internal.Ref

internal suspend fun startRecording(
    started: Ref.BooleanRef,
    mode: String,
    context: Context,
    recordAudioPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    videoNotePermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    voiceRecorder: VoiceRecorder,
    recordScope: CoroutineScope,
    isRecording: MutableState<Boolean>,
    recordAmplitude: MutableState<Int>,
    onSendVoice: (ByteArray, Long, List<Int>) -> Unit,
    isLocked: MutableState<Boolean>,
    dragX: MutableState<Float>,
    dragY: MutableState<Float>,
    recordTimerJob: MutableState<Job?>,
    recordSeconds: MutableState<Int>,
    videoNoteRecorder: VideoNoteRecorder,
    videoCameraReady: MutableState<Boolean>,
    onSendVideoNote: (ByteArray, Long) -> Unit,
    minDurationJob: MutableState<Job?>
) {
    // Recording only starts once the button has been held for a moment
    delay(400)
    // If the coroutine is cancelled during the delay, this line never runs and started stays
    // false.
    started.element = true
    // Any mode other than "voice" takes the video-note path.
    if (mode == "voice") {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            beginVoiceRecording(voiceRecorder, recordScope, isRecording, recordAmplitude, onSendVoice,
                isLocked, dragX, dragY, recordTimerJob, recordSeconds)
        } else {
            // Clearing the flag stops finishRecording from trying to finish a recording that never
            // began.
            started.element = false
            recordAudioPermissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
        }
    } else {
        // Only CAMERA is checked before starting a video note.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            beginVideoNoteRecording(videoNoteRecorder, recordScope, videoCameraReady, isRecording, context,
                onSendVideoNote, recordSeconds, isLocked, dragX, dragY, recordTimerJob, minDurationJob)
        } else {
            started.element = false
            // Both CAMERA and RECORD_AUDIO are requested together; no recording starts here, and
            // the result goes to the launcher's callback.
            videoNotePermissionLauncher.launch(arrayOf(
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO
            ))
        }
    }
}
