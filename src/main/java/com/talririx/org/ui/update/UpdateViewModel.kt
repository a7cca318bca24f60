/*
 * Relays update state from UpdateManager to the UI and forwards banner actions to it. A check for
 * updates is launched once on creation, and the check and snooze run in viewModelScope, so they
 * stop when the view model is cleared.
 */
package com.talririx.org.ui.update

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.update.UpdateBannerState
import com.talririx.org.data.update.UpdateManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Состояние берётся из [UpdateManager]. Сам только триггерит `checkForUpdate`
 * при создании и проксирует действия.
 */
@HiltViewModel
class UpdateViewModel @Inject constructor(
    private val updateManager: UpdateManager,
) : ViewModel() {

    /**
     * Assigned once from the manager, so the UI observes the manager's own flow.
     */
    val state: StateFlow<UpdateBannerState> = updateManager.state

    init {
        viewModelScope.launch { updateManager.checkForUpdate() }
    }

    /**
     * Called directly rather than launched in a coroutine, unlike snooze.
     */
    fun startDownload(version: String, url: String) =
        updateManager.startDownload(version, url)

    fun snooze(versionCode: Int) {
        viewModelScope.launch { updateManager.snooze(versionCode) }
    }

    fun canInstallPackages(): Boolean = updateManager.canInstallPackages()

    fun installPermissionSettingsIntent(): Intent = updateManager.installPermissionSettingsIntent()

    fun install(apkFile: File) = updateManager.install(apkFile)
}
