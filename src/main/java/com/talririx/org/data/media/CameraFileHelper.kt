package com.talririx.org.data.media

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Хелпер для создания пустого файла под захват с камеры. Файл создаётся во
 * внутреннем cacheDir/camera, наружу отдаётся его content:// [Uri] через FileProvider.
 */
object CameraFileHelper {

    /**
     * Each call creates a new empty file under cacheDir/camera and returns a content URI for the
     * camera app to write into.
     */
    fun createCameraOutputUri(context: Context): Uri {
        val dir = File(context.cacheDir, "camera").apply { if (!exists()) mkdirs() }
        // createTempFile adds a unique part after the timestamp prefix, so two calls in the same
        // millisecond still get different files.
        val file = File.createTempFile("photo_${System.currentTimeMillis()}_", ".jpg", dir)
        // The authority must equal the declared FileProvider authority, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file,
        )
    }
}
