package com.talririx.org.ui.update

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.talririx.org.data.update.UpdateBannerState
import com.talririx.org.ui.theme.talririx

/** Баннер обновления над списком чатов: предложение, загрузка, установка; обязательное не откладывается. */
@Composable
fun UpdateBanner(viewModel: UpdateViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val palette = MaterialTheme.talririx
    Column(Modifier.fillMaxWidth().background(palette.accentSubtle).padding(horizontal = 12.dp)) {
        // Binding the state to a local lets the branches smart-cast it, which a delegated property
        // does not allow.
        when (val s = state) {
            UpdateBannerState.Hidden -> Unit
            is UpdateBannerState.Available -> {
                Text(if (s.mandatory) "Обязательное обновление ${s.version}" else "Доступна версия ${s.version}",
                    Modifier.padding(top = 8.dp), color = palette.text)
                s.notes?.let { Text(it, color = palette.textSecondary, style = MaterialTheme.typography.bodySmall) }
                Row {
                    TextButton(onClick = { viewModel.startDownload(s.version, s.url) }) { Text("Обновить") }
                    // A mandatory update offers no "Later", so it can only be installed, never
                    // snoozed.
                    if (!s.mandatory) TextButton(onClick = { viewModel.snooze(s.versionCode) }) { Text("Позже") }
                }
            }
            is UpdateBannerState.Downloading -> {
                Text("Загрузка версии ${s.version}…", Modifier.padding(vertical = 8.dp), color = palette.text)
                // A negative percent means the size is unknown, so the bar spins. Otherwise 0–100
                // maps to 0–1: 45 becomes 0.45.
                if (s.progressPercent < 0) LinearProgressIndicator(Modifier.fillMaxWidth().padding(bottom = 8.dp))
                else LinearProgressIndicator({ s.progressPercent / 100f }, Modifier.fillMaxWidth().padding(bottom = 8.dp))
            }
            is UpdateBannerState.ReadyToInstall -> TextButton(onClick = {
                if (viewModel.canInstallPackages()) viewModel.install(s.apkFile)
                else context.startActivity(viewModel.installPermissionSettingsIntent())
            }) { Text("Установить версию ${s.version}") }
        }
    }
}
