/*
 * Records microphone audio into a temporary .m4a file in the app cache directory and, while
 * recording, samples the peak amplitude every 150 ms into waveform. start must come first: it
 * creates the file and the recorder, then launches the sampling coroutine in the caller's scope.
 * stop ends sampling and recording and returns the file only if it holds more than 500 bytes.
 * cancel does the same but deletes the file. recorder, outputFile and amplitudeJob are shared
 * between the three calls, and stop and cancel reset them to null.
 */
package com.talririx.org.data.media

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Запись голосового в .m4a (AAC, 64 kbps, 44.1 кГц), с трекингом амплитуды.
 * start() / stop() / cancel().
 * Отдаёт waveform — список нормализованных amplitudes (0..100) за время записи.
 */
class VoiceRecorder(private val context: Context) {

    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var amplitudeJob: Job? = null
    /**
     * Holds one 0..100 value per 150 ms tick. start clears it, but stop does not, so it can still
     * be read after stop returns.
     */
    val waveform: MutableList<Int> = mutableListOf()

    fun start(scope: CoroutineScope, onAmplitude: (Int) -> Unit = {}) {
        val file = File.createTempFile("voice_", ".m4a", context.cacheDir)
        outputFile = file
        waveform.clear()

        // API 31 (S) and above use the context-taking constructor; older versions fall back to the
        // deprecated no-argument one.
        recorder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }).apply {
            // MediaRecorder requires this order: source, then format, then encoder and its
            // settings, then prepare, then start. Otherwise it throws IllegalStateException.
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setAudioEncodingBitRate(64_000)
            setAudioSamplingRate(44_100)
            setOutputFile(file.absolutePath)
            prepare()
            start()
        }
        amplitudeJob = scope.launch {
            while (true) {
                delay(150)
                // If the recorder is null or the read throws, the tick records 0 and the loop
                // keeps running.
                val raw = try { recorder?.maxAmplitude ?: 0 } catch (_: Exception) { 0 }
                // 0..32767 → 0..100
                val pct = (raw / 327.67).toInt().coerceIn(0, 100)
                waveform.add(pct)
                onAmplitude(pct)
            }
        }
    }

    /** Останавливает запись и возвращает файл (null если empty / ошибка). */
    fun stop(): File? {
        amplitudeJob?.cancel(); amplitudeJob = null
        return try {
            recorder?.stop()
            recorder?.release()
            recorder = null
            val f = outputFile
            outputFile = null
            // A file of 500 bytes or less counts as an empty recording: it is deleted and null is
            // returned.
            if (f != null && f.exists() && f.length() > 500) f else {
                f?.delete()
                null
            }
        } catch (e: Exception) {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured. In
            // that case the recorder is still released and the partial file deleted.
            Log.w("Talririx", "VoiceRecorder.stop failed: ${e.message}")
            try { recorder?.release() } catch (_: Exception) {}
            recorder = null
            outputFile?.delete()
            null
        }
    }

    /** Полностью отменяет, удаляет файл. */
    fun cancel() {
        amplitudeJob?.cancel(); amplitudeJob = null
        // Each step is guarded on its own, so a failing stop still lets release and the file
        // deletion run.
        try { recorder?.stop() } catch (_: Exception) {}
        try { recorder?.release() } catch (_: Exception) {}
        recorder = null
        outputFile?.delete()
        outputFile = null
    }
}
