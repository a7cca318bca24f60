/*
 * Ends a press-and-hold recording gesture. If recording never started (the started flag is set by
 * startRecording), a short tap toggles between voice and video-note mode. Otherwise it waits for
 * timerJob, then finishes the active recorder: it discards the recording if cancelled, sends it if
 * not, and does nothing while locked. Drag offsets are cleared whenever the gesture is not locked.
 */
package com.talririx.org.ui.chat

import android.content.Context

import androidx.compose.runtime.MutableState

import com.talririx.org.data.media.VideoNoteRecorder
import com.talririx.org.data.media.VoiceRecorder

import kotlinx.coroutines.Job

import kotlin.jvm.internal.Ref

internal suspend fun finishRecording(
    started: Ref.BooleanRef,
    timerJob: Job,
    locked: Ref.BooleanRef,
    cancelled: Ref.BooleanRef,
    mode: String,
    voiceRecorder: VoiceRecorder,
    onSendVoice: (ByteArray, Long, List<Int>) -> Unit,
    isRecording: MutableState<Boolean>,
    recordSeconds: MutableState<Int>,
    isLocked: MutableState<Boolean>,
    dragX: MutableState<Float>,
    dragY: MutableState<Float>,
    recordTimerJob: MutableState<Job?>,
    videoNoteRecorder: VideoNoteRecorder,
    context: Context,
    onSendVideoNote: (ByteArray, Long) -> Unit,
    minDurationJob: MutableState<Job?>,
    recordMode: MutableState<String>
) {
    if (!started.element) {
        // Released before recording started: switch between voice and video note
        timerJob.cancel()
        // Only the exact string "voice" flips to "video_note"; any other mode value becomes
        // "voice".
        recordMode.value = if (mode == "voice") "video_note" else "voice"
    } else {
        // Suspends until timerJob completes, so the locked and cancelled flags are read only after
        // it has finished.
        timerJob.join()
        // When locked, the recording keeps running hands-free and is not finished here.
        if (!locked.element) {
            if (cancelled.element) {
                if (mode == "voice") {
                    // send = false stops the recorder and drops the captured audio instead of
                    // passing it to onSendVoice.
                    finishVoiceRecording(voiceRecorder, onSendVoice, isRecording, recordSeconds,
                        isLocked, dragX, dragY, recordTimerJob, send = false)
                } else {
                    finishVideoNoteRecording(videoNoteRecorder, context, onSendVideoNote, isRecording,
                        recordSeconds, isLocked, dragX, dragY, recordTimerJob, minDurationJob, send = false)
                }
            } else {
                // Reached on a normal release that was neither locked nor cancelled, so the
                // recording is delivered.
                if (mode == "voice") {
                    finishVoiceRecording(voiceRecorder, onSendVoice, isRecording, recordSeconds,
                        isLocked, dragX, dragY, recordTimerJob, send = true)
                } else {
                    finishVideoNoteRecording(videoNoteRecorder, context, onSendVideoNote, isRecording,
                        recordSeconds, isLocked, dragX, dragY, recordTimerJob, minDurationJob, send = true)
                }
            }
        }
    }
    // The drag offsets are kept while locked and reset to zero for every unlocked outcome,
    // including the mode toggle.
    if (!locked.element) {
        dragX.value = 0f
        dragY.value = 0f
    }
}
