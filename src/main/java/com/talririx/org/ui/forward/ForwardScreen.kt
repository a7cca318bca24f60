/*
 * Shows a list of chats the user can select, driven entirely by the view model's ForwardUiState
 * flow. Loading shows a spinner and Error shows its message. Success shows one row per chat with a
 * checkbox. Tapping a row or its checkbox calls toggleChatSelection. The floating button calls
 * forwardToSelected and appears only when at least one chat is selected. The screen keeps no state
 * of its own: selection, progress and completion are all read back from Success, and onForwarded
 * is called once isDone becomes true.
 */
package com.talririx.org.ui.forward

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.talririx.org.core.toFullUrl
import com.talririx.org.ui.components.Avatar
import com.talririx.org.ui.theme.talririx

/**
 * Back-arrow content passed to the top bar's IconButton; it is internal, so it is visible across
 * the module.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Назад",
    )
}

/** Picks one or more chats and forwards the message (or the shared text) to each. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForwardScreen(
    onBack: () -> Unit,
    onForwarded: () -> Unit,
    viewModel: ForwardViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    val palette = MaterialTheme.talririx
    // This is null for Loading and Error, which hides both the selected-count subtitle and the
    // send button.
    val success = uiState as? ForwardUiState.Success
    // Keyed on isDone, the effect restarts only when the flag changes. For example, false to true
    // fires onForwarded once, and later recompositions with isDone still true do not call it
    // again.
    LaunchedEffect(success?.isDone) { if (success?.isDone == true) onForwarded() }
    Scaffold(
        containerColor = palette.background,
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Переслать", color = palette.text)
                        if (success != null) {
                            Text("Выбрано: ${success.selectedChatIds.size}", color = palette.textSecondary, style = MaterialTheme.typography.labelMedium)
                        }
                    }
                },
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
            )
        },
        floatingActionButton = {
            if (success != null && success.selectedChatIds.isNotEmpty()) {
                ExtendedFloatingActionButton(onClick = viewModel::forwardToSelected, containerColor = palette.accent) {
                    // While a forward is in progress, a 20 dp spinner replaces the label inside
                    // the same button.
                    if (success.isForwarding) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                    else Text("Отправить")
                }
            }
        },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // Binding uiState to a local lets each branch smart-cast it, which a delegated
            // property does not allow.
            when (val state = uiState) {
                is ForwardUiState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                is ForwardUiState.Error -> Text(state.message, Modifier.align(Alignment.Center), color = palette.danger)
                is ForwardUiState.Success -> LazyColumn(Modifier.fillMaxSize()) {
                    // Keying items by chat id keeps each row's identity stable when the list
                    // changes or reorders.
                    items(state.chats, key = { it.id }) { chat ->
                        val title = chat.displayName ?: chat.name ?: "Чат"
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable { viewModel.toggleChatSelection(chat.id) }
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            // The display avatar wins over the chat's own avatar. The name passed
                            // is the same fallback title shown in the row.
                            Avatar(name = title, avatarUrl = (chat.displayAvatar ?: chat.avatar).toFullUrl(), size = 44)
                            Text(title, Modifier.weight(1f), color = palette.text)
                            // The checked state is recomputed from selectedChatIds on each
                            // recomposition, and both this checkbox and the row toggle the same
                            // id.
                            Checkbox(checked = chat.id in state.selectedChatIds, onCheckedChange = { viewModel.toggleChatSelection(chat.id) })
                        }
                    }
                }
            }
        }
    }
}
