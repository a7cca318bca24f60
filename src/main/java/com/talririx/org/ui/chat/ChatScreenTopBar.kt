/*
 * Draws the chat screen's top bar in one of two forms, chosen by isPickerMode: a selection toolbar
 * while messages are being picked, or an app bar with the chat header, a back button and an
 * audio-call action. The selectedIds, uiState and displayTitle holders are read inside the click
 * lambdas, so each tap sees the values current at that moment. Every action is passed on to the
 * view model or to a caller-supplied callback. The only state written here is the caller-owned
 * delete-dialog flag.
 */
package com.talririx.org.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talririx.org.data.api.dto.MessageDto

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChatScreenTopBar(
    isPickerMode: Boolean,
    viewModel: ChatViewModel,
    selectedIds: State<Set<String>>,
    uiState: State<ChatUiState>,
    onForwardMessage: (message: MessageDto, myId: String) -> Unit,
    pickerDeleteDialogOpen: MutableState<Boolean>,
    onOpenGroupProfile: (String) -> Unit,
    onOpenContactProfile: (String) -> Unit,
    displayTitle: State<String>,
    onBack: () -> Unit,
    withMicPermissionForCall: (() -> Unit) -> Unit,
    onStartCall: (String, String, String, String) -> Unit,
) {
    if (isPickerMode) {
        // The count comes from the current selection size, and the delete action only raises the
        // caller's dialog flag, so the deletion itself happens elsewhere.
        PickerToolBar(
            selectedIds.value.size,
            { viewModel.clearPicker() },
            { pickerDeleteDialogOpen.value = true },
            {
                // Forwards the message matching the first selected id
                val ids = selectedIds.value.toList()
                val s = uiState.value
                // Messages are available only in the Success state; in any other state, or when no
                // loaded message has the first id, msg is null. Only one message is forwarded even
                // when several are selected, and which one is "first" follows the set's iteration
                // order.
                val msg = (s as? ChatUiState.Success)?.messages?.firstOrNull { it.id == ids.firstOrNull() }
                if (msg != null) {
                    onForwardMessage(msg, "")
                    // The picker is cleared only after a forward is sent, so a failed lookup
                    // leaves the selection in place.
                    viewModel.clearPicker()
                }
            },
        )
    } else {
        TopAppBar(
            title = {Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        val chatId = viewModel.chatId
                        // The safe call treats a missing state object as "not a group", so such
                        // chats fall through to the contact branch.
                        if (chatScreenStateTopBar(uiState)?.optBoolean("isGroup") == true) {
                            onOpenGroupProfile(chatId)
                        } else {
                            // A null or blank peer id makes the tap do nothing.
                            viewModel.peerUserId
                                ?.takeIf { it.isNotBlank() }
                                ?.let(onOpenContactProfile)
                        }
                    },
            ){
            // isTyping is true whenever any typing name is present; the name itself is not passed
            // to the header.
            TopAppBarHeader(
                title = chatScreenTitle(displayTitle),
                ownerName = chatScreenStateTopBar(uiState)?.optString("owner"),
                isOnline = viewModel.isPeerOnline,
                isTyping = viewModel.peerTypingName != null,
                avatarUrl = viewModel.chatAvatar,
            )
        }},
            navigationIcon = {

            IconButton(onClick = onBack) {
                Icon(androidx.compose.material.icons.Icons.Default.ArrowBack, "Back",)
            }
            },
            actions = {
                val peer = viewModel.peerUserId
                if (peer != null) {
                    // The call button appears only when a peer id is known. That id is captured
                    // when the bar is composed, while the title is read at tap time.
                    IconButton(
                        onClick = {
                            withMicPermissionForCall {
                                // Starting the call is handed to withMicPermissionForCall as a
                                // callback, so it runs only if and when that wrapper invokes it.
                                onStartCall(
                                    viewModel.chatId,
                                    peer,
                                    displayTitle.value,
                                    viewModel.chatAvatar,
                                )
                            }
                        },
                    ) {
                        Icon(Icons.Default.Call, "Audio call", modifier = Modifier.size(28.dp))
                    }
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent,
            ),
            )}
}
