/*
 * Runs the in-app update flow and publishes each step as an UpdateBannerState through one
 * StateFlow. checkForUpdate may publish Available, and startDownload then queues the APK with the
 * system DownloadManager. While the file downloads, a coroutine polls progress into Downloading,
 * and a broadcast receiver for the completion event sets ReadyToInstall or Hidden. install takes
 * that file, compares its signing-certificate hashes with the running app's, and only then opens
 * the system installer. downloadId, the receiver and the polling job are shared between
 * startDownload and its completion handling, so they describe only the most recent download.
 */
package com.talririx.org.data.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.talririx.org.BuildConfig
import com.talririx.org.core.ServerConfig
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.repository.UpdateRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * In-app APK update: check online, respect snooze, download via
 * [DownloadManager], and install via [Intent.ACTION_VIEW].
 *
 * The downloaded APK signing certificate is compared to the **installed**
 * app before invoking the package installer.
 */
@Singleton
class UpdateManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: UpdateRepository,
    private val userPreferences: UserPreferences
) {
    /**
     * Every step overwrites this single value, so only the latest step's state is visible to
     * collectors.
     */
    private val _state = MutableStateFlow<UpdateBannerState>(UpdateBannerState.Hidden)
    val state: StateFlow<UpdateBannerState> = _state

    /**
     * Kept so the completion path can unregister the receiver and cancel polling; each
     * startDownload assigns a new one.
     */
    private var downloadReceiver: BroadcastReceiver? = null
    private var progressPollingJob: Job? = null
    /**
     * Runs on Main so state updates and polling share one thread; SupervisorJob keeps one failed
     * child from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Stays -1 until the first enqueue; the receiver reads this field when a broadcast arrives, so
     * a later startDownload changes which id it accepts.
     */
    private var downloadId: Long = -1L

    suspend fun checkForUpdate() {
        // A null response, an unavailable update or any missing field returns early without
        // touching the current state.
        val response = repository.checkLatest() ?: return
        if (!response.available) return

        val versionCode = response.versionCode ?: return
        val version = response.version ?: return
        val url = response.url ?: return

        // Versions at or below the running one are never offered.
        if (versionCode <= BuildConfig.VERSION_CODE) return

        // Mandatory updates ignore the snooze; otherwise, with 42 snoozed, version 42 stays hidden
        // while 43 is shown.
        if (!response.mandatory) {
            val snoozed = userPreferences.snoozedUpdateVersionCode.first()
            if (snoozed >= versionCode) return
        }

        _state.value = UpdateBannerState.Available(
            version,
            versionCode,
            response.notes,
            response.mandatory,
            url
        )
    }

    /**
     * Because checkForUpdate compares with >=, this also hides every older non-mandatory version.
     */
    suspend fun snooze(versionCode: Int) {
        userPreferences.setSnoozedUpdateVersionCode(versionCode)
        _state.value = UpdateBannerState.Hidden
    }

    /**
     * When this is false, the caller can send the user to installPermissionSettingsIntent before
     * calling install.
     */
    fun canInstallPackages(): Boolean =
        context.packageManager.canRequestPackageInstalls()

    /**
     * The package: URI opens the setting for this app only, and NEW_TASK is needed because the
     * context is not an Activity.
     */
    fun installPermissionSettingsIntent(): Intent =
        Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${context.packageName}")
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    fun startDownload(version: String, relativeUrl: String) {
        // Relative paths from the update response are resolved against the server's base URL.
        val absolute = if (relativeUrl.startsWith("http"))
            relativeUrl else "${ServerConfig.baseUrl.trimEnd('/')}$relativeUrl"

        val dir = File(context.getExternalCacheDir(), "updates")
            .also { it.mkdirs() }
        val destFile = File(dir, "talririx-$version.apk")
        // Removes a file left by an earlier download of the same version, so the exists() check on
        // completion refers to this download.
        if (destFile.exists()) destFile.delete()

        val request = DownloadManager.Request(Uri.parse(absolute))
            .setTitle("Обновление Talririx")
            .setDescription("Загрузка версии $version")
            .setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
            )
            .setDestinationUri(Uri.fromFile(destFile))

        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadId = dm.enqueue(request)
        _state.value = UpdateBannerState.Downloading(version)

        progressPollingJob?.cancel()
        // Polls every 400 ms; a null result (failed download or no row) or 100 ends the loop,
        // while -1 (unknown size) keeps it going.
        progressPollingJob = scope.launch {
            while (isActive) {
                val progress = queryProgress(dm, downloadId) ?: break
                _state.value = UpdateBannerState.Downloading(version, progress)
                if (progress >= 100) break
                delay(400L)
            }
        }

        // The system broadcast covers every download, so events for other ids are ignored; on a
        // match, polling stops before the final status is read.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                if (id != downloadId) return
                unregisterReceiver()
                val success = isDownloadSuccessful(dm, downloadId)
                if (success && destFile.exists()) {
                    _state.value = UpdateBannerState.ReadyToInstall(version, destFile)
                } else {
                    _state.value = UpdateBannerState.Hidden
                }
            }
        }
        downloadReceiver = receiver
        // Exported so the system DownloadManager's completion broadcast can be delivered to this
        // receiver.
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            ContextCompat.RECEIVER_EXPORTED
        )
    }

    /** Returns 0..99 while running, 100 when done, -1 if the size is unknown, null on failure. */
    private fun queryProgress(dm: DownloadManager, id: Long): Int? {
        val cursor = dm.query(DownloadManager.Query().setFilterById(id)) ?: return null
        cursor.use {
            if (!it.moveToFirst()) return null
            // A missing status column gives -1, which matches neither the failed nor the
            // successful check below.
            val status = it.getColumnIndex(DownloadManager.COLUMN_STATUS)
                .takeIf { i -> i >= 0 }
                ?.let { idx -> it.getInt(idx) }
                ?: -1
            if (status == DownloadManager.STATUS_FAILED) return null
            val downloaded = it.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                .takeIf { i -> i >= 0 }
                ?.let { idx -> it.getLong(idx) }
                ?: 0L
            val total = it.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                .takeIf { i -> i >= 0 }
                ?.let { idx -> it.getLong(idx) }
                ?: 0L
            // Success is checked before size, so a finished download reports 100 even when the
            // total size is unknown.
            if (status == DownloadManager.STATUS_SUCCESSFUL) return 100
            if (total <= 0L) return -1
            // For example, 7,500 of 10,000 bytes gives 75; the cap at 99 means only a successful
            // status reports 100, even when all bytes have arrived.
            return ((downloaded * 100) / total).toInt().coerceIn(0, 99)
        }
    }

    /**
     * A missing cursor, row or status column all count as failure, and the completion handler then
     * hides the banner.
     */
    private fun isDownloadSuccessful(dm: DownloadManager, id: Long): Boolean {
        val cursor = dm.query(DownloadManager.Query().setFilterById(id)) ?: return false
        cursor.use {
            if (!it.moveToFirst()) return false
            val col = it.getColumnIndex(DownloadManager.COLUMN_STATUS)
            if (col < 0) return false
            return it.getInt(col) == DownloadManager.STATUS_SUCCESSFUL
        }
    }

    /**
     * Safe to call more than once: fields are cleared, and an error from unregistering an already
     * removed receiver is ignored.
     */
    private fun unregisterReceiver() {
        progressPollingJob?.cancel()
        progressPollingJob = null
        downloadReceiver?.let { receiver ->
            try {
                context.unregisterReceiver(receiver)
            } catch (_: Exception) { }
        }
        downloadReceiver = null
    }

    fun install(apkFile: File) {
        // On a mismatch the banner is hidden and the installer never opens; the downloaded file is
        // left in place.
        if (!apkSignatureMatchesInstalled(apkFile)) {
            Log.e(
                "Talririx",
                "🔔 Обновление отклонено: подпись APK не совпадает с установленным приложением"
            )
            _state.value = UpdateBannerState.Hidden
            return
        }

        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider" that can serve the external cache updates directory.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            apkFile
        )
        val install = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // Lets the installer read the content URI, which it could not open without this grant.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(install)
    }

    /**
     * Any exception while reading package info or hashing is treated as a mismatch.
     */
    private fun apkSignatureMatchesInstalled(apkFile: File): Boolean = try {
        val pm = context.packageManager
        val installed = signingCertHashes(getInstalledPackageInfoCompat(pm))
        val archive = signingCertHashes(
            getPackageArchiveInfoCompat(pm, apkFile.absolutePath) ?: return false
        )
        // The non-empty check stops two empty sets, for example from missing signing info, from
        // counting as a match.
        installed.isNotEmpty() && installed == archive
    } catch (e: Exception) {
        Log.e("Talririx", "🔔 Не удалось проверить подпись APK: ${e.message}")
        false
    }

    /**
     * On API 28 and above, signing certificates are read; older versions fall back to the
     * deprecated signatures field.
     */
    private fun getInstalledPackageInfoCompat(pm: PackageManager): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        } else {
            @Suppress("DEPRECATION")
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        }

    private fun getPackageArchiveInfoCompat(pm: PackageManager, path: String): PackageInfo? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNING_CERTIFICATES)
        } else {
            @Suppress("DEPRECATION")
            pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES)
        }

    private fun signingCertHashes(info: PackageInfo): Set<String> {
        // One digest instance is reused; each digest() call resets it, so every signer is hashed
        // on its own.
        val digest = MessageDigest.getInstance("SHA-256")
        val signers = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                val signing = info.signingInfo ?: return emptySet()
                // Uses the APK's current content signers, not its past signing history.
                signing.apkContentsSigners
            }
            else -> @Suppress("DEPRECATION") info.signatures
        } ?: return emptySet()

        // Each certificate becomes lowercase hex, for example byte 0x0a as "0a"; a set makes the
        // comparison ignore order and duplicates.
        return signers.map { sig ->
            digest.digest(sig.toByteArray()).joinToString("") { b -> "%02x".format(b) }
        }.toSet()
    }
}
