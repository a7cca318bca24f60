package com.talririx.org.ui.profile

import android.text.format.Formatter
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/** Decrypted media by type, the temporary cache (with a clear button), app size and traffic. */
@Composable
fun DataStorageScreen(
    onBack: () -> Unit,
    viewModel: DataStorageViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    val clearing by viewModel.clearing.collectAsState()
    val context = LocalContext.current
    val size = { bytes: Long -> Formatter.formatShortFileSize(context, bytes) }
    SettingsScaffold("Данные и хранилище", onBack) { padding ->
        when (val s = uiState) {
            DataStorageUiState.Loading -> LoadingBox(padding)
            is DataStorageUiState.Success -> Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
                val snap = s.snapshot
                SettingsLabel("РАСШИФРОВАННЫЕ ФАЙЛЫ")
                SettingsCard {
                    SettingsRow("Фото", size(snap.media.photosBytes))
                    SettingsRow("Видео", size(snap.media.videosBytes))
                    SettingsRow("Голосовые", size(snap.media.voiceBytes))
                    SettingsRow("Файлы", size(snap.media.filesBytes))
                    SettingsRow("Всего", size(snap.media.totalBytes))
                }
                SettingsLabel("КЭШ")
                SettingsCard {
                    SettingsRow("Временные файлы", size(snap.cacheBytes))
                    Button(
                        onClick = viewModel::clearCache,
                        enabled = !clearing,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    ) { Text("Очистить кэш") }
                }
                SettingsLabel("ПАМЯТЬ")
                SettingsCard {
                    SettingsRow("Talririx", size(snap.appTotalBytes))
                    SettingsRow("Всего на устройстве", size(snap.deviceTotalBytes))
                }
                SettingsLabel("ТРАФИК")
                SettingsCard {
                    SettingsRow("Получено", size(snap.trafficRxBytes))
                    SettingsRow("Отправлено", size(snap.trafficTxBytes))
                }
            }
        }
    }
}
