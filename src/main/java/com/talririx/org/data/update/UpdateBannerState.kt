/*
 * Models what an update banner shows: nothing, an offered version, a download with optional
 * progress, or a downloaded file ready to install.
 */
package com.talririx.org.data.update

import java.io.File

sealed class UpdateBannerState {
    data object Hidden : UpdateBannerState()

    data class Available(
        val version: String,
        val versionCode: Int,
        val notes: String?,
        val mandatory: Boolean,
        val url: String
    ) : UpdateBannerState()

    /** progressPercent is -1 when the progress is unknown. */
    data class Downloading(
        val version: String,
        val progressPercent: Int = -1
    ) : UpdateBannerState()

    /**
     * Pairs the downloaded APK file with the version it belongs to.
     */
    data class ReadyToInstall(
        val version: String,
        val apkFile: File
    ) : UpdateBannerState()
}
