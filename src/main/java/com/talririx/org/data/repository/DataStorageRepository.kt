/*
 * Gathers a picture of the app's storage and network traffic. snapshot records the current per-UID
 * byte counters into UserPreferences, sums decrypted-media file sizes by MIME family from the
 * DAO's entries, and adds three cache directories. It pairs these with device capacity and the
 * accumulated traffic from preferences. clearTransientCache empties the same three directories
 * that snapshot counts as cache.
 */
package com.talririx.org.data.repository

import android.content.Context
import android.net.TrafficStats
import android.os.StatFs
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.local.db.DecryptedMediaCacheDao
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

@Singleton
class DataStorageRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val mediaCacheDao: DecryptedMediaCacheDao,
    private val userPreferences: UserPreferences,
) {
    /**
     * Switches to the IO dispatcher because it walks directories and reads file sizes.
     */
    suspend fun snapshot(): DataStorageSnapshot = withContext(Dispatchers.IO) {
        val uid = android.os.Process.myUid()
        val currentRx = TrafficStats.getUidRxBytes(uid)
        val currentTx = TrafficStats.getUidTxBytes(uid)
        // The accumulated totals are read only after this sample is recorded.
        userPreferences.recordTrafficSample(currentRx, currentTx)

        val breakdown = mediaBreakdown()
        val tempCache = dirSize(File(context.cacheDir, "shared_files")) +
            dirSize(File(context.cacheDir, "video_thumbs")) +
            dirSize(File(context.cacheDir, "image_cache"))

        val stat = StatFs(context.filesDir.path)
        val storageTotal = stat.totalBytes
        // Counts only decrypted media plus the three cache directories: 40 MB of media and 5 MB of
        // cache give 45 MB.
        val talririxEstimated = breakdown.totalBytes + tempCache

        DataStorageSnapshot(
            media = breakdown,
            cacheBytes = tempCache,
            appTotalBytes = talririxEstimated,
            deviceTotalBytes = storageTotal,
            trafficRxBytes = userPreferences.trafficAccumRx.first(),
            trafficTxBytes = userPreferences.trafficAccumTx.first(),
        )
    }

    suspend fun clearTransientCache() = withContext(Dispatchers.IO) {
        deleteContentsQuietly(File(context.cacheDir, "shared_files"))
        deleteContentsQuietly(File(context.cacheDir, "video_thumbs"))
        deleteContentsQuietly(File(context.cacheDir, "image_cache"))
    }

    private suspend fun mediaBreakdown(): MediaBreakdown {
        val dir = File(context.filesDir, "decrypted_media_cache")
        var images = 0L
        var videos = 0L
        var audio = 0L
        var other = 0L
        mediaCacheDao.getAll().forEach { entry ->
            val file = File(dir, entry.fileName)
            // An entry whose file is missing adds zero bytes instead of failing.
            val size = if (file.exists()) file.length() else 0L
            // The prefix check is case-sensitive, and any other MIME type lands in filesBytes.
            when {
                entry.mimeType.startsWith("image/") -> images += size
                entry.mimeType.startsWith("video/") -> videos += size
                entry.mimeType.startsWith("audio/") -> audio += size
                else -> other += size
            }
        }
        return MediaBreakdown(photosBytes = images, videosBytes = videos, voiceBytes = audio, filesBytes = other)
    }

    private fun dirSize(dir: File): Long {
        if (!dir.exists()) return 0L
        // Sums regular files at any depth; directories themselves add nothing.
        return dir.walkTopDown().filter { it.isFile }.map { it.length() }.sum()
    }

    private fun deleteContentsQuietly(dir: File) {
        if (!dir.exists()) return
        // Removes the children but keeps the directory itself; a null listing is skipped.
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
