/*
 * Finishes a video note recording through finishVideoNoteRecording, passing every recorder,
 * callback and state holder through unchanged and fixing the last argument to true.
 */
package com.talririx.org.ui.chat

import android.content.Context

import androidx.compose.runtime.MutableState

import com.talririx.org.data.media.VideoNoteRecorder

import kotlinx.coroutines.Job

/**
 * Declared suspend, so it must be called from a coroutine; it returns whatever
 * finishVideoNoteRecording returns.
 */
internal suspend fun finishVideoNoteRecordingOnBegin(
    recorder: VideoNoteRecorder,
    context: Context,
    onSendVideoNote: (ByteArray, Long) -> Unit,
    isRecording: MutableState<Boolean>,
    recordSeconds: MutableState<Int>,
    isLocked: MutableState<Boolean>,
    dragX: MutableState<Float>,
    dragY: MutableState<Float>,
    recordTimerJob: MutableState<Job?>,
    minDurationJob: MutableState<Job?>
) = finishVideoNoteRecording(
    recorder, context, onSendVideoNote,
    isRecording, recordSeconds, isLocked, dragX, dragY, recordTimerJob, minDurationJob,
    true
)
