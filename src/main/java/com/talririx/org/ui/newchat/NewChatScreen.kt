package com.talririx.org.ui.newchat

import androidx.compose.foundation.clickable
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
 * Search screen for starting a private chat. The search field, the results list and a tap on a row
 * all go through the view model. Row taps are disabled while a chat is being opened.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewChatScreen(
    onBack: () -> Unit,
    onNavigateToChat: (chatId: String, chatTitle: String, chatAvatar: String?, peerUserId: String?) -> Unit,
    viewModel: NewChatViewModel = hiltViewModel(),
) {
    val query by viewModel.query.collectAsState()
    val results by viewModel.results.collectAsState()
    val searching by viewModel.searching.collectAsState()
    val creatingFor by viewModel.creatingForUserId.collectAsState()
    val error by viewModel.error.collectAsState()
    val palette = MaterialTheme.talririx

    Scaffold(
        containerColor = palette.background,
        topBar = {
            TopAppBar(
                title = { Text("Новый чат", color = palette.text) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад", tint = palette.text) }
                },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // One error flow serves both failed searches and failed chat opens. supportingText is
            // null when there is no error, so no message line is shown.
            OutlinedTextField(
                value = query,
                onValueChange = viewModel::onQueryChange,
                placeholder = { Text("Имя или @username") },
                singleLine = true,
                isError = error != null,
                supportingText = error?.let { { Text(it) } },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            )
            Box(Modifier.fillMaxSize()) {
                // The spinner takes priority over the empty message. "Nobody found" needs at least
                // 2 trimmed characters, the same threshold the view model uses, so a shorter query
                // with no results shows nothing.
                if (searching) {
                    CircularProgressIndicator(Modifier.align(Alignment.TopCenter).padding(16.dp))
                } else if (query.trim().length >= 2 && results.isEmpty()) {
                    Text("Никого не найдено", Modifier.align(Alignment.TopCenter).padding(16.dp), color = palette.textSecondary)
                }
                // The list is drawn in the same Box as the spinner. Previous results stay visible
                // under it until the new search replaces them.
                LazyColumn(Modifier.fillMaxSize()) {
                    // Rows are keyed by user id, so each row keeps its state when the results
                    // change.
                    items(results, key = { it.id }) { user ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable(enabled = creatingFor == null) { viewModel.openChat(user, onNavigateToChat) }
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Avatar(name = user.name, avatarUrl = user.avatar.toFullUrl(), size = 44)
                            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                                Text(user.name, color = palette.text, style = MaterialTheme.typography.bodyLarge)
                                // A null or blank username is skipped, so a lone "@" is never
                                // shown.
                                user.username?.takeIf { it.isNotBlank() }?.let {
                                    Text("@$it", color = palette.textSecondary, style = MaterialTheme.typography.labelMedium)
                                }
                            }
                            // The spinner appears only on the row whose chat is being opened.
                            if (creatingFor == user.id) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                        }
                    }
                }
            }
        }
    }
}
