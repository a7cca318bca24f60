package com.talririx.org.data.media

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.lifecycle.awaitInstance
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import java.io.File
import kotlinx.coroutines.CompletableDeferred

/**
 * Запись видеосообщения (кружка) в .mp4 через CameraX: фронтальная камера + микрофон.
 * bind() / start() / stop() / unbind().
 * stop() отдаёт байты mp4 и длительность в мс.
 */
class VideoNoteRecorder(private val context: Context) {

    private var cameraProvider: ProcessCameraProvider? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    /** Non-null only between start() and stop()/unbind(). */
    private var recording: Recording? = null
    private var outputFile: File? = null
    /** Completed by CameraX's Finalize event, once the mp4 is written and closed. */
    private var finalized: CompletableDeferred<VideoRecordEvent.Finalize>? = null

    /** Открывает фронтальную камеру для owner; preview (если есть) показывает кадр. */
    suspend fun bind(owner: LifecycleOwner, preview: Preview.SurfaceProvider? = null) {
        val provider = ProcessCameraProvider.awaitInstance(context)
        val capture = VideoCapture.withOutput(
            Recorder.Builder().setQualitySelector(QualitySelector.from(Quality.SD)).build()
        )
        val useCases = listOfNotNull(preview?.let { p -> Preview.Builder().build().also { it.setSurfaceProvider(p) } }, capture)
        provider.unbindAll()
        provider.bindToLifecycle(owner, CameraSelector.DEFAULT_FRONT_CAMERA, *useCases.toTypedArray())
        cameraProvider = provider
        videoCapture = capture
    }

    // CAMERA and RECORD_AUDIO are asked for by the caller before a video note starts.
    @SuppressLint("MissingPermission")
    fun start() {
        val capture = videoCapture ?: return
        // A new temp file in the cache dir per take; stop() reads it and deletes it.
        val file = File.createTempFile("videonote_", ".mp4", context.cacheDir)
        outputFile = file
        val done = CompletableDeferred<VideoRecordEvent.Finalize>()
        finalized = done
        recording = capture.output
            .prepareRecording(context, FileOutputOptions.Builder(file).build())
            .withAudioEnabled()
            .start(ContextCompat.getMainExecutor(context)) { event ->
                if (event is VideoRecordEvent.Finalize) done.complete(event)
            }
    }

    /** Останавливает запись: (байты mp4, длительность мс), null если пусто / ошибка. */
    suspend fun stop(): Pair<ByteArray, Long>? {
        val rec = recording ?: return null
        recording = null
        rec.stop()
        val event = finalized?.await()
        val file = outputFile
        outputFile = null
        return try {
            if (event == null || file == null || event.hasError()) {
                Log.w("Talririx", "VideoNoteRecorder: no video (error ${event?.error})")
                null
            } else {
                file.readBytes() to event.recordingStats.recordedDurationNanos / 1_000_000
            }
        } finally {
            file?.delete()
        }
    }

    /** Освобождает камеру; незаконченная запись выбрасывается. */
    fun unbind() {
        recording?.stop()
        recording = null
        val file = outputFile
        outputFile = null
        // The recorder still writes until Finalize, so the file goes only after it.
        finalized?.invokeOnCompletion { file?.delete() }
        cameraProvider?.unbindAll()
        cameraProvider = null
        videoCapture = null
    }
}
