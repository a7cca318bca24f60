/*
 * Connects the record button's pointer input to RecordGestureDragHandler. It converts the lock and
 * cancel distances from dp to pixels using the density of the given PointerInputScope and builds
 * one handler from its own constructor values. It then runs that handler's handleDrag for every
 * gesture. Per-gesture state lives inside handleDrag, so the one handler is reused across
 * gestures.
 */
package com.talririx.org.ui.chat

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

import com.talririx.org.data.media.VideoNoteRecorder
import com.talririx.org.data.media.VoiceRecorder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class RecordGestureLoop(
    private val recordScope: CoroutineScope,
    private val recordModeState: MutableState<String>,
    private val context: Context,
    private val recordAudioPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val videoNotePermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val voiceRecorder: VoiceRecorder,
    private val isRecordingState: MutableState<Boolean>,
    private val recordAmplitudeState: MutableState<Int>,
    private val onSendVoice: (bytes: ByteArray, durationMs: Long, samples: List<Int>) -> Unit,
    private val isLockedState: MutableState<Boolean>,
    private val dragXState: MutableState<Float>,
    private val dragYState: MutableState<Float>,
    private val recordTimerJobState: MutableState<Job?>,
    private val recordSecondsState: MutableState<Int>,
    private val videoNoteRecorder: VideoNoteRecorder,
    private val videoCameraReadyState: MutableState<Boolean>,
    private val onSendVideoNote: (bytes: ByteArray, durationMs: Long) -> Unit,
    private val minDurationJobState: MutableState<Job?>,
) {
    /**
     * Suspends for as long as gestures are handled; it needs a PointerInputScope for both density
     * and pointer events.
     */
    suspend fun handle(scope: PointerInputScope) {
        // 56 dp up locks and 96 dp left cancels; at density 2.0 these are 112 and 192 px.
        val lockPx = with(scope) { 56.dp.toPx() }
        val cancelPx = with(scope) { 96.dp.toPx() }
        val handler = RecordGestureDragHandler(
            recordScope = recordScope,
            lockPx = lockPx,
            cancelPx = cancelPx,
            recordModeState = recordModeState,
            context = context,
            recordAudioPermissionLauncher = recordAudioPermissionLauncher,
            videoNotePermissionLauncher = videoNotePermissionLauncher,
            voiceRecorder = voiceRecorder,
            isRecordingState = isRecordingState,
            recordAmplitudeState = recordAmplitudeState,
            onSendVoice = onSendVoice,
            isLockedState = isLockedState,
            dragXState = dragXState,
            dragYState = dragYState,
            recordTimerJobState = recordTimerJobState,
            recordSecondsState = recordSecondsState,
            videoNoteRecorder = videoNoteRecorder,
            videoCameraReadyState = videoCameraReadyState,
            onSendVideoNote = onSendVideoNote,
            minDurationJobState = minDurationJobState,
        )
        // awaitEachGesture starts the next handleDrag only after every pointer is up, and keeps
        // looping while the scope is active.
        scope.awaitEachGesture {
            with(handler) { handleDrag() }
        }
    }
}
