/*
 * Wraps a VideoNoteRecorder as a Compose disposable-effect result, so disposing the effect unbinds
 * the recorder.
 */
package com.talririx.org.ui.chat

import androidx.compose.runtime.DisposableEffectResult

import com.talririx.org.data.media.VideoNoteRecorder

internal class VideoNoteRecorderDisposer(private val videoNoteRecorder: VideoNoteRecorder)
    : DisposableEffectResult {
    override fun dispose() = videoNoteRecorder.unbind()
}
