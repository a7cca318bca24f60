package com.talririx.org.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.talririx.org.data.api.dto.NotificationsDto

/** One switch per [NotificationField]; each change is saved on the server at once. */
@Composable
fun NotificationsScreen(
    onBack: () -> Unit,
    viewModel: NotificationsViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    SettingsScaffold("Уведомления", onBack) { padding ->
        when (val s = uiState) {
            NotificationsUiState.Loading -> LoadingBox(padding)
            is NotificationsUiState.Error -> ErrorRetry(s.message, viewModel::loadNotifications, padding)
            is NotificationsUiState.Success -> Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
                val n = s.notifications ?: NotificationsDto()
                SettingsCard {
                    NotificationField.entries.forEach { field ->
                        SwitchRow(field.labelRu, n.valueOf(field)) { viewModel.toggle(field, it) }
                    }
                }
            }
        }
    }
}

private fun NotificationsDto.valueOf(field: NotificationField): Boolean = when (field) {
    NotificationField.SOUND -> sound
    NotificationField.VIBRATION -> vibration
    NotificationField.PREVIEW -> preview
    NotificationField.CHATS -> chats
    NotificationField.GROUPS -> groups
    NotificationField.COMMUNITIES -> communities
    NotificationField.PUBLIC_CHANNELS -> publicChannels
    NotificationField.EVENTS -> events
    NotificationField.EVENT_REMIND -> eventRemind
    NotificationField.CALLS -> calls
    NotificationField.MISSED_CALLS -> missedCalls
}
