package com.talririx.org.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import com.talririx.org.data.api.dto.PrivacyDto
import kotlinx.coroutines.launch

/**
 * Privacy settings: sessions, blocked users and cloud password, one row per [PrivacyField] with its
 * current value (chosen on PrivacyOptionScreen), the decrypted-cache switch and, for admins, the
 * admin panel.
 */
@Composable
fun PrivacyScreen(
    onBack: () -> Unit,
    onSelectField: (PrivacyField) -> Unit,
    onSelectSessions: () -> Unit,
    onSelectBlockedUsers: () -> Unit,
    onSelectCloudPassword: () -> Unit,
    viewModel: PrivacyViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    val cacheDecrypted by viewModel.cacheDecryptedEnabled.collectAsState()
    val adminEligible by viewModel.adminEligible.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    SettingsScaffold("Конфиденциальность", onBack) { padding ->
        when (val s = uiState) {
            PrivacyUiState.Loading -> LoadingBox(padding)
            is PrivacyUiState.Error -> ErrorRetry(s.message, viewModel::loadPrivacy, padding)
            is PrivacyUiState.Success -> Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
                SettingsCard {
                    SettingsRow("Активные сеансы", onClick = onSelectSessions)
                    SettingsRow("Заблокированные пользователи", onClick = onSelectBlockedUsers)
                    SettingsRow("Облачный пароль", onClick = onSelectCloudPassword)
                }
                SettingsLabel("КОНФИДЕНЦИАЛЬНОСТЬ")
                SettingsCard {
                    PrivacyField.entries.forEach { field ->
                        SettingsRow(field.labelRu, s.privacy.valueOf(field).privacyLabel(), onClick = { onSelectField(field) })
                    }
                }
                SettingsLabel("ДАННЫЕ")
                SettingsCard {
                    SwitchRow("Хранить расшифрованные сообщения", cacheDecrypted, viewModel::setCacheDecryptedEnabled)
                }
                if (adminEligible) {
                    SettingsCard {
                        SettingsRow("Админ-панель", onClick = { scope.launch { openAdminPanel(viewModel, context) } })
                    }
                }
            }
        }
    }
}

private fun PrivacyDto.valueOf(field: PrivacyField): String = when (field) {
    PrivacyField.ONLINE_STATUS -> onlineStatus
    PrivacyField.AVATAR -> avatar
    PrivacyField.BIRTHDAY -> birthday
    PrivacyField.BIO -> bio
    PrivacyField.USERNAME -> username
    PrivacyField.CALLS -> calls
    PrivacyField.GROUPS -> groups
    PrivacyField.DM -> dm
}
