/*
 * Draws a chat's top bar as a composable function object: an avatar, the title and a status line,
 * all in one row that opens a profile when tapped. The UI state and title come from State holders
 * passed in. The saved flag, participant count and peer status are collected from view model
 * flows, so a change in any of them recomposes the header. A saved chat gets its own avatar and no
 * status line.
 */
package com.talririx.org.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talririx.org.ui.chats.SavedChatAvatar
import com.talririx.org.ui.components.Avatar
import com.talririx.org.ui.theme.talririx

internal class ChatHeaderContent(
    private val viewModel: ChatViewModel,
    private val onOpenGroupProfile: (String) -> Unit,
    private val onOpenContactProfile: (String) -> Unit,
    private val chatState: State<ChatUiState>,
    private val displayTitle: State<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Any state other than Success counts as the peer not typing.
        val success = chatState.value as? ChatUiState.Success
        val peerTyping = success?.isPeerTyping ?: false
        val peerUserId = viewModel.peerUserId
        val isSaved by viewModel.isSaved.collectAsState()
        Row(
            modifier =
                androidx.compose.ui.Modifier.clickable {
                    // Order matters: a saved chat opens the group profile even when a peer id
                    // exists. With isSaved false and peerUserId "u1", the contact profile for "u1"
                    // opens; with no peer id it falls back to the group profile of chatId.
                    when {
                        isSaved -> onOpenGroupProfile(viewModel.chatId)
                        peerUserId != null -> onOpenContactProfile(peerUserId)
                        else -> onOpenGroupProfile(viewModel.chatId)
                    }
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (isSaved) {
                SavedChatAvatar(size = 40.dp)
            } else {
                Avatar(
                    name = displayTitle.value,
                    avatarUrl = viewModel.chatAvatar,
                    size = 40,
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = displayTitle.value,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.talririx.text,
                )
                if (!isSaved) {
                    // These flows are collected inside the branch, so they are collected only
                    // while the chat is not saved.
                    val participantCount by viewModel.groupParticipantsCount.collectAsState()
                    val peerStatusText by viewModel.peerStatusText.collectAsState()
                    // Typing takes priority over the count, and the count over peer status. For
                    // example, participantCount 3 with no typing gives "3" followed by
                    // pluralParticipants(3), while a null count and null status give the fixed
                    // offline text.
                    val statusLine =
                        when {
                            peerTyping -> "печатает…"
                            participantCount != null -> "$participantCount ${pluralParticipants(participantCount!!)}"
                            else -> peerStatusText ?: "офлайн"
                        }
                    // The accent color marks the typing line; every other status line uses the
                    // muted text color.
                    Text(
                        text = statusLine,
                        style = MaterialTheme.typography.labelSmall,
                        color = if (peerTyping) MaterialTheme.talririx.accent else MaterialTheme.talririx.textMuted,
                    )
                }
            }
        }
    }
}
