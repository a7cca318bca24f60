/*
 * Shows a screen for picking the users to add to a new group. It reads three flows from the view
 * model (the chat list, the set of selected user ids and a loading flag) and redraws whenever any
 * of them changes. Each list row stands for one chat's peer user id, and tapping it calls
 * viewModel.toggle with that id. The selected set then drives the row checkmark, the counter under
 * the title and whether the next button shows at all. Pressing that button passes a list of the
 * selected ids to onNext, while onBack goes straight to the back arrow.
 */
package com.talririx.org.ui.newgroup

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.talririx.org.ui.theme.talririx

/**
 * The view model defaults to the Hilt instance of the nearest view model store owner, so a caller
 * can pass its own instance instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewGroupParticipantsScreen(
    onBack: () -> Unit,
    onNext: (List<String>) -> Unit,
    title: String = "Новая группа",
    viewModel: NewGroupParticipantsViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so these
    // values are the last ones seen before the screen stopped.
    val chats by viewModel.chats.collectAsStateWithLifecycle()
    val selectedUserIds by viewModel.selectedUserIds.collectAsStateWithLifecycle()
    val loading by viewModel.loading.collectAsStateWithLifecycle()
    val palette = MaterialTheme.talririx

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(title, color = palette.textPrimary)
                        // The count updates on every toggle because it reads the same collected
                        // set as the rows.
                        Text(
                            text = "Выбрано: ${selectedUserIds.size}",
                            color = palette.textSecondary,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = "Назад",
                            tint = palette.textPrimary,
                        )
                    }
                },
                colors =
                    TopAppBarDefaults.topAppBarColors(
                        containerColor = androidx.compose.ui.graphics.Color.Transparent,
                    ),
            )
        },
        floatingActionButton = {
            if (selectedUserIds.isNotEmpty()) {
                // The button is composed only while the set is non-empty, so onNext never receives
                // an empty list from it. toList copies the ids at tap time, so later toggles do
                // not change what was handed over.
                ExtendedFloatingActionButton(
                    onClick = { onNext(selectedUserIds.toList()) },
                    containerColor = palette.accent,
                    contentColor = androidx.compose.ui.graphics.Color.White,
                ) {
                    Text("Далее")
                }
            }
        },
    ) { padding ->
        Box(
            modifier =
                Modifier
                    .padding(padding)
                    .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Loading takes priority, so the spinner replaces the list even if chats already holds
            // items.
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else if (chats.isEmpty()) {
                // The empty message appears only after loading has finished with no chats.
                Text(
                    text = "Нет доступных контактов",
                    modifier = Modifier.align(Alignment.Center),
                    color = palette.textSecondary,
                )
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Keying by chat id keeps each item's remembered values with its chat when the
                    // list reorders. Compose requires these keys to be unique within the list.
                    items(chats, key = { it.id }) { chat ->
                        // The view model offers only private chats with a known other user, so the peer id is set.
                        val peerId = chat.otherUserId!!
                        // This is recomputed only when the participants or the peer id change. It
                        // yields null when no participant's user has that id, and the texts below
                        // fall back to the id in that case.
                        val peer = remember(chat.participants, peerId) { chat.participants.firstOrNull { it.user?.id == peerId }?.user }
                        // This is keyed on the selected set, so every toggle re-evaluates
                        // membership for the visible rows.
                        val isSelected = remember(selectedUserIds, peerId) { peerId in selectedUserIds }
                        Row(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .clickable { viewModel.toggle(peerId) }
                                    .padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The chip and the whole row both call toggle with the same
                            // peer id, so either tap flips selection once.
                            AssistChip(
                                onClick = { viewModel.toggle(peerId) },
                                label = { Text(if (isSelected) "✓" else " ") },
                                colors =
                                    if (isSelected) {
                                        // A selected chip uses the accent fill with white text so
                                        // the checkmark stands out.
                                        androidx.compose.material3.AssistChipDefaults.assistChipColors(
                                            containerColor = palette.accent,
                                            labelColor = androidx.compose.ui.graphics.Color.White,
                                        )
                                    } else {
                                        // An unselected chip keeps the default container and shows
                                        // only a blank label.
                                        androidx.compose.material3.AssistChipDefaults.assistChipColors(
                                            labelColor = palette.textPrimary,
                                        )
                                    },
                            )
                            Column(modifier = Modifier.padding(start = 12.dp)) {
                                // A missing or blank name falls back to the first eight characters
                                // of the peer id. For example, name "" with id "a1b2c3d4e5" shows
                                // "a1b2c3d4", and an id shorter than eight characters is shown
                                // whole.
                                Text(
                                    text = peer?.name?.ifBlank { null } ?: peerId.take(8),
                                    color = palette.textPrimary,
                                    style = MaterialTheme.typography.bodyLarge,
                                )
                                // A username "alice" shows as "@alice". A missing or blank one
                                // shows the same id prefix, so both lines can read identically for
                                // a peer with neither name nor username.
                                Text(
                                    text = peer?.username?.takeIf { it.isNotBlank() }?.let { "@$it" } ?: peerId.take(8),
                                    color = palette.textSecondary,
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
