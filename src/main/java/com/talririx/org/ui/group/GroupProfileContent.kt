/*
 * Lays out the body of the group profile screen according to the UI state: a centered spinner
 * while loading, a centered error text, or a scrolling list once the chat has loaded. The list
 * stacks a header, an optional description, an attachments row and an optional scheduled-call row.
 * It ends with either the member list and leave actions or a saved-messages label. The dialog and
 * menu flags are MutableState values owned by the caller; this composable reads them and hands
 * them on, so a menu opened from one row is seen by every row through participantMenuFor.
 * Navigation leaves through the callback lambdas, which receive a chat, call or user id.
 */
package com.talririx.org.ui.group

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.talririx.org.data.api.dto.ParticipantDto
import com.talririx.org.ui.theme.TalririxPalette

@Composable
internal fun GroupProfileContent(
    padding: PaddingValues,
    uiState: GroupProfileUiState,
    palette: TalririxPalette,
    viewModel: GroupProfileViewModel,
    avatarPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri>,
    onOpenAttachments: (String) -> Unit,
    onOpenScheduledCall: (String) -> Unit,
    onAddParticipants: (String) -> Unit,
    onOpenMemberProfile: (String) -> Unit,
    leaving: Boolean,
    editNameDialogOpen: MutableState<Boolean>,
    editDescriptionDialogOpen: MutableState<Boolean>,
    participantMenuFor: MutableState<ParticipantDto?>,
    leaveDialogOpen: MutableState<Boolean>
) {
    // Padding is applied before fillMaxSize, so the box fills only the space left inside the given
    // insets.
    Box(
        modifier = Modifier
            .padding(padding)
            .fillMaxSize()
    ) {
        // Each of the three sealed states has its own branch here; a new state needs a new branch.
        when (uiState) {
            GroupProfileUiState.Loading -> CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center)
            )

            is GroupProfileUiState.Error -> Text(
                text = uiState.message,
                modifier = Modifier.align(Alignment.Center),
                color = palette.textSecondary
            )

            is GroupProfileUiState.Success -> {
                val chat = uiState.chat
                // Members still in the chat whose user data is present
                val activeParticipants = chat.participants.filter { it.leftAt == null && it.user != null }
                // The alias map is collected with the lifecycle, so updates stop while the screen
                // is below the started state; rows look it up by participant.userId.
                val contactAliases by viewModel.contactAliasMap.collectAsStateWithLifecycle()
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    item {
                        GroupProfileHeader(
                            chat = chat,
                            palette = palette,
                            viewModel = viewModel,
                            avatarPicker = avatarPicker,
                            activeParticipants = activeParticipants,
                            editNameDialogOpen = editNameDialogOpen
                        )
                    }
                    // The description shows only for non-saved chats, and then only when it has
                    // text or the viewer can edit; a blank description with canEdit false hides
                    // it, while canEdit true shows it even when empty.
                    if (!chat.isSaved && (!chat.description.isNullOrBlank() || viewModel.canEdit)) {
                        item {
                            GroupDescriptionSection(
                                chat = chat,
                                viewModel = viewModel,
                                editDescriptionDialogOpen = editDescriptionDialogOpen
                            )
                        }
                    }
                    // The attachments row is shown for every loaded chat, saved ones included.
                    item {
                        GroupProfileClickableRow(
                            icon = Icons.Default.Description,
                            title = "Вложения",
                            subtitle = null,
                            onClick = { onOpenAttachments(chat.id) }
                        )
                    }
                    // This row exists only when the chat has a scheduled call, and its click
                    // passes the call id rather than the chat id.
                    chat.scheduledCall?.let { call ->
                        item {
                            GroupProfileScheduledCallRow(
                                viewModel = viewModel,
                                call = call,
                                onClick = { onOpenScheduledCall(call.id) }
                            )
                        }
                    }

                    // Saved chats get no member header, member rows or leave actions, only the
                    // label in the else branch.
                    if (!chat.isSaved) {
                        item {
                            AddParticipantsSectionHeader(
                                palette = palette,
                                viewModel = viewModel,
                                activeParticipantsCount = activeParticipants.size,
                                onAddParticipants = { onAddParticipants(chat.id) }
                            )
                        }
                        // Rows are keyed by participant id, so each row's state stays with its
                        // participant when members join or leave; alias is null when the map has
                        // no entry.
                        items(activeParticipants, { it.id }) { participant ->
                            val alias = contactAliases[participant.userId]
                            // The menu is offered when members may see profiles, on the owner's
                            // row, or on the viewer's own row. menuExpanded is true only for the
                            // row whose id matches participantMenuFor, so opening one menu closes
                            // any other.
                            GroupParticipantRow(
                                participant = participant,
                                isSelf = participant.user?.id == viewModel.selfUserId,
                                showMenu = viewModel.membersCanSeeProfiles || participant.role == "owner" || participant.user?.id == viewModel.selfUserId,
                                contactAlias = alias,
                                onProfileAvatarClick = { userId -> onOpenMemberProfile(userId) },
                                menuExpanded = participantMenuFor.value?.id == participant.id,
                                onMenuDismiss = { participantMenuFor.value = null },
                                onMenuExpand = { participantMenuFor.value = participant }
                            )
                        }
                        // The leaving flag and leave-dialog state pass unchanged to the actions
                        // section below the last member.
                        item {
                            GroupParticipantActionsSection(
                                palette = palette,
                                leaving = leaving,
                                leaveDialogOpen = leaveDialogOpen
                            )
                        }
                    } else {
                        // Saved-messages chats show this fixed label where the member section
                        // would be.
                        item {
                            Text(
                                text = "Сохранённые сообщения",
                                fontSize = 13.sp,
                                modifier = Modifier.padding(16.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}
