/*
 * Bundles the scope, recorder, context, callback and seven state holders into a no-argument
 * function object. Each call forwards all of them unchanged, in the same order, to
 * toggleVideoNoteRecording.
 */
package com.talririx.org.ui.chat

import android.content.Context
import androidx.compose.runtime.MutableState
import com.talririx.org.data.media.VideoNoteRecorder
import kotlinx.coroutines.CoroutineScope

private class VideoNoteRecordingAction(
    private val scope: CoroutineScope,
    private val recorder: VideoNoteRecorder,
    private val context: Context,
    private val function: (String, Boolean) -> Unit,
    private val state0: MutableState<Boolean>,
    private val state1: MutableState<Boolean>,
    private val state2: MutableState<androidx.camera.core.CameraSelector>,
    private val state3: MutableState<androidx.camera.view.LifecycleCameraController?>,
    private val state4: MutableState<Boolean>,
    private val state5: MutableState<Boolean>,
    private val state6: MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        // The state arguments must keep the parameter order of toggleVideoNoteRecording; swapping
        // two Boolean states would still compile but would pass each flag to a different
        // parameter.
        toggleVideoNoteRecording(
            scope,
            recorder,
            context,
            function,
            state0,
            state1,
            state2,
            state3,
            state4,
            state5,
            state6,
        )
    }
}
