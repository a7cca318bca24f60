/*
 * Draws one chat row in a lazy list, followed by a divider. The row shows whether the chat is
 * already in the folder and whether its toggle is still in progress.
 */
package com.talririx.org.ui.folders

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talririx.org.data.api.dto.ChatDto

@Composable
internal fun LazyItemScope.ChatItem(
    items: List<ChatDto>,
    index: Int,
    chatIdsInFolder: Set<String>,
    togglingChatId: String?,
    onToggle: (ChatDto) -> Unit,
) {
    // The index must fall inside items, or this lookup throws.
    val chat: ChatDto = items[index]
    val isInFolder: Boolean = chat.id in chatIdsInFolder
    // Chats are compared by id, so a new ChatDto instance for the same chat still shows as
    // toggling.
    val isCurrentlyToggling: Boolean = togglingChatId == chat.id
    // Keep the same click handler across recompositions of this row
    val toggleAction = remember(onToggle, chat) { ToggleChatAction(onToggle, chat) }
    ChatRow(
        chat,
        isInFolder,
        isCurrentlyToggling,
        toggleAction,
    )
    // Inset 76.dp from the start, so the divider does not span the full row width.
    HorizontalDivider(
        modifier = Modifier.padding(start = 76.dp),
        color = MaterialTheme.colorScheme.outlineVariant,
    )
}
