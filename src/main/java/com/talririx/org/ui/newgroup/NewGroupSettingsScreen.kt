package com.talririx.org.ui.newgroup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.talririx.org.ui.theme.talririx

/**
 * Creates a group from the participants held by the view model. Name and description are kept only
 * in this screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewGroupSettingsScreen(
    onBack: () -> Unit,
    onNavigateToChat: (chatId: String, chatTitle: String, chatAvatar: String?) -> Unit,
    viewModel: NewGroupSettingsViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    val palette = MaterialTheme.talririx
    // Keyed on state, so this runs once per new state. On Success it opens the chat, using the
    // trimmed typed name when the server's chat has no name.
    LaunchedEffect(state) {
        (state as? NewGroupCreationState.Success)?.chat?.let { onNavigateToChat(it.id, it.name ?: name.trim(), it.avatar) }
    }
    Scaffold(
        containerColor = palette.background,
        topBar = {
            TopAppBar(
                title = { Text("Новая группа", color = palette.text) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад", tint = palette.text) } },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Название группы") }, singleLine = true)
            OutlinedTextField(description, { description = it }, Modifier.fillMaxWidth(), label = { Text("Описание") })
            // This counts the participants chosen before this screen. It can't be edited here.
            Text("Участников: ${viewModel.participantIds.size}", color = palette.textSecondary)
            (state as? NewGroupCreationState.Error)?.let { Text(it.message, color = palette.danger) }
            // Disabled while Loading, so a second tap can't send another create request.
            Button(
                onClick = { viewModel.create(name, description) },
                enabled = state !is NewGroupCreationState.Loading,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The spinner replaces the label while the request runs.
                if (state is NewGroupCreationState.Loading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                else Text("Создать")
            }
        }
    }
}
