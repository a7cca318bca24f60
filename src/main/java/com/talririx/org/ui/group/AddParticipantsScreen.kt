/*
 * Renders a picker of chat partners who can be added to a group, driven by flows from
 * AddParticipantsViewModel. Chats whose partner is not in existing become rows. Tapping a row
 * calls toggle with the partner's user id, so the selection lives in the view model rather than in
 * composable state. The floating button calls addSelected, and once done turns true an effect
 * navigates back through onBack. While loading is true, only a spinner is shown.
 */
package com.talririx.org.ui.group

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.ui.theme.TalririxPalette
import com.talririx.org.ui.theme.talririx

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddParticipantsScreen(
    onBack: () -> Unit,
    model: AddParticipantsViewModel = hiltViewModel(),
) {
    // Each flow is collected with lifecycle awareness, and any new value recomposes the screen.
    val chats by model.chats.collectAsStateWithLifecycle()
    val selected by model.selectedUserIds.collectAsStateWithLifecycle()
    val existing by model.existingUserIds.collectAsStateWithLifecycle()
    val loading by model.loading.collectAsStateWithLifecycle()
    val saving by model.saving.collectAsStateWithLifecycle()
    val done by model.done.collectAsStateWithLifecycle()
    val palette = MaterialTheme.talririx

    // Keyed on done, so the effect reruns only when the flag changes. If done is already true on
    // entry, onBack fires at first composition. A change from false to true calls onBack once.
    LaunchedEffect(done) {
        if (done) {
            onBack()
        }
    }
    // The title and the button both show the number of selected ids, so three picked partners show
    // "3".
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "${selected.size}",
                        color = palette.textPrimary,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null,
                            tint = palette.textPrimary,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                ),
            )
        },
        floatingActionButton = {
            if (selected.isNotEmpty() && !saving) {
                // The button is absent while saving is true, so a second addSelected cannot be
                // started from here during a save. It is also hidden when nothing is selected.
                ExtendedFloatingActionButton(
                    onClick = { model.addSelected() },
                    containerColor = palette.accent,
                    contentColor = Color.White,
                ) {
                    Text("${selected.size}")
                }
            }
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else {
                // Only chats whose partner is not a member yet
                val f = chats.filter { it.otherUserId !in existing }
                // The empty-state text appears both when there are no chats and when every partner
                // is already a member.
                if (f.isEmpty()) {
                    Text(
                        "Некого добавить", modifier = Modifier.align(Alignment.Center),
                        color = palette.textSecondary,
                    )
                } else {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Rows are keyed by chat id, which keeps each item's identity stable when
                        // the filtered list changes.
                        items(f, key = { it.id }) { c -> AddParticipantsItem(c, model, selected, palette) }
                    }
                }
            }
        }
    }
}

/**
 * Draws one selectable row. The selected set comes from the parent, so the checkbox mirrors the
 * latest collected value.
 */
@Composable
private fun AddParticipantsItem(
    c: ChatDto,
    model: AddParticipantsViewModel,
    selected: Set<String>,
    palette: TalririxPalette,
) {
    // The view model offers only private chats with a known partner.
    val peerId = c.otherUserId ?: return
    // The partner's profile is found among the participants by matching user id. If none matches,
    // peer is null and the name and handle fall back.
    val peer = c.participants.firstOrNull { it.user?.id == peerId }?.user
    // displayName takes priority over the partner's name. If both are missing, the title is an
    // empty string.
    val otherUserName = c.displayName ?: peer?.name.orEmpty()
    val otherUserUsername = peer?.username.orEmpty()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { model.toggle(peerId) }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Both the row click and the checkbox call toggle and ignore the boolean passed in, so the
        // view model alone decides the new checked state.
        Checkbox(checked = peerId in selected, onCheckedChange = { model.toggle(peerId) })
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                otherUserName, style = MaterialTheme.typography.titleSmall, color = palette.textPrimary,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // The handle line is omitted when the username is null, empty or blank, leaving only
            // the name.
            if (otherUserUsername.isNotBlank()) {
                Text(
                    "@$otherUserUsername", style = MaterialTheme.typography.labelSmall,
                    color = palette.textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
