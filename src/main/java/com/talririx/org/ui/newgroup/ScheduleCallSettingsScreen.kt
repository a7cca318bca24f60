package com.talririx.org.ui.newgroup

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.talririx.org.ui.theme.talririx

/**
 * Schedules a new call with an empty form. On Success it opens the returned chat, titled "Звонок"
 * when the chat has no name.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduleCallSettingsScreen(
    onBack: () -> Unit,
    onNavigateToChat: (chatId: String, chatTitle: String, chatAvatar: String?) -> Unit,
    viewModel: ScheduleCallSettingsViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val palette = MaterialTheme.talririx
    LaunchedEffect(state) {
        (state as? ScheduleCallCreationState.Success)?.chat?.let { onNavigateToChat(it.id, it.name ?: "Звонок", it.avatar) }
    }
    Scaffold(
        containerColor = palette.background,
        topBar = {
            TopAppBar(
                title = { Text("Запланировать звонок", color = palette.text) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад", tint = palette.text) } },
            )
        },
    ) { padding ->
        ScheduledCallForm(
            initial = null,
            error = (state as? ScheduleCallCreationState.Error)?.message,
            busy = state is ScheduleCallCreationState.Loading,
            submitLabel = "Запланировать",
            onSubmit = viewModel::create,
            modifier = Modifier.padding(padding),
        )
    }
}
