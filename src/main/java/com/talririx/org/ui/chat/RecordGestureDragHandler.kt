/*
 * Turns one press on the record button into a voice or video-note recording. It launches
 * startRecording in recordScope, follows the same pointer until release, writes the leftward and
 * upward drag into dragXState and dragYState, and decides whether to lock or cancel. Three local
 * Ref flags are shared by the loop and the launched coroutines: recording gates drag tracking, and
 * locked and cancelled stop it. On release, finishRecording gets the start job and all three
 * flags.
 */
package com.talririx.org.ui.chat

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

import com.talririx.org.data.media.VideoNoteRecorder
import com.talririx.org.data.media.VoiceRecorder

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class RecordGestureDragHandler(
    private val recordScope: CoroutineScope,
    private val lockPx: Float,
    private val cancelPx: Float,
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
     * Runs once per gesture. The drag tracking stays idle until recordingState.element becomes
     * true, which only the coroutines handed that Ref can cause.
     */
    suspend fun AwaitPointerEventScope.handleDrag() {
        // requireUnconsumed = false starts the gesture even when another handler already consumed
        // the press, and consuming the press here keeps other handlers from reacting to it.
        val down = awaitFirstDown(requireUnconsumed = false)
        down.consume()
        val recordingState = Ref.BooleanRef()
        val lockedState = Ref.BooleanRef()
        val cancelledState = Ref.BooleanRef()
        val startX = down.position.x
        val startY = down.position.y
        val pointerId = down.id
        // Read once at press, so start and finish both get the mode that was in effect when the
        // gesture began.
        val recordMode = messageInputRecordMode(recordModeState)

        // Launched in recordScope rather than in this pointer scope, so it keeps running after the
        // loop breaks; the job is then handed to finishRecording.
        val timerJob = recordScope.launch {
            startRecording(
                recordingState,
                recordMode,
                context,
                recordAudioPermissionLauncher,
                videoNotePermissionLauncher,
                voiceRecorder,
                recordScope,
                isRecordingState,
                recordAmplitudeState,
                onSendVoice,
                isLockedState,
                dragXState,
                dragYState,
                recordTimerJobState,
                recordSecondsState,
                videoNoteRecorder,
                videoCameraReadyState,
                onSendVideoNote,
                minDurationJobState,
            )
        }

        var event = awaitPointerEvent()
        while (true) {
            val tracked = event.changes.firstOrNull { it.id == pointerId }
            // An event without the tracked pointer is treated the same as lifting the finger.
            if (tracked == null || !tracked.pressed) {
                recordScope.launch {
                    finishRecording(
                        recordingState,
                        timerJob,
                        lockedState,
                        cancelledState,
                        recordMode,
                        voiceRecorder,
                        onSendVoice,
                        isRecordingState,
                        recordSecondsState,
                        isLockedState,
                        dragXState,
                        dragYState,
                        recordTimerJobState,
                        videoNoteRecorder,
                        context,
                        onSendVideoNote,
                        minDurationJobState,
                        recordModeState,
                    )
                }
                break
            }
            if (recordingState.element && !lockedState.element && !cancelledState.element) {
                // Only leftward and upward moves count: a move 30 px right gives shiftX 0, and a
                // move 40 px left gives -40, so leftShift is 40.
                val shiftX = (tracked.position.x - startX).coerceAtMost(0f)
                val shiftY = (tracked.position.y - startY).coerceAtMost(0f)
                setMessageInputDragX(dragXState, shiftX)
                setMessageInputDragY(dragYState, shiftY)
                val leftShift = -shiftX
                val upShift = -shiftY
                // Dragging up locks the recording, dragging left cancels it.
                if (upShift > lockPx && upShift > leftShift) {
                    // With lockPx 150 and cancelPx 250, moving 160 up and 40 left locks, while
                    // moving 260 left and 100 up cancels; equal up and left shifts do neither.
                    lockedState.element = true
                    setMessageInputLocked(isLockedState, true)
                    // Locking resets both offsets to 0. Once the gesture is locked or cancelled,
                    // the enclosing check skips every further drag update until release.
                    setMessageInputDragX(dragXState, 0f)
                    setMessageInputDragY(dragYState, 0f)
                } else if (leftShift > cancelPx && leftShift > upShift) {
                    // Cancelling only sets the flag here; nothing stops until release, when the
                    // flag is passed to finishRecording.
                    cancelledState.element = true
                }
            }
            // Consuming each move keeps other pointer handlers from acting on this drag.
            tracked.consume()
            event = awaitPointerEvent()
        }
    }
}
