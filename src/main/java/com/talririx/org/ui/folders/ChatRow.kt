/*
 * Renders one chat row for the folder screen: a 48dp avatar, the chat's name and a trailing status
 * slot. The row is clickable unless a toggle is in flight. The status slot shows a spinner first,
 * then the in-folder check, then an empty circle.
 */
package com.talririx.org.ui.folders

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Circle
import com.composables.icons.lucide.CircleCheck
import com.composables.icons.lucide.Lucide
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.ui.chats.SavedChatAvatar
import com.talririx.org.ui.components.Avatar
import com.talririx.org.ui.theme.talririx

/** Строка чата на экране состава папки: аватар, имя и отметка «в папке» (или прогресс, пока идёт запрос). */
@Composable
internal fun ChatRow(chat: ChatDto, isInFolder: Boolean, isToggling: Boolean, onClick: () -> Unit) {
    val palette = MaterialTheme.talririx
    // A saved chat always shows the fixed title. Otherwise the name is displayName, then name,
    // then "". For example, a null displayName and name "Work" gives "Work".
    val name = if (chat.isSaved) "Избранное" else chat.displayName ?: chat.name ?: ""
    // Clicks are disabled while this chat's toggle runs, so a second tap cannot start another
    // request.
    Row(
        Modifier.fillMaxWidth().clickable(enabled = !isToggling, onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A saved chat draws its own avatar. Other chats prefer displayAvatar over avatar, turned
        // into a full URL.
        if (chat.isSaved) SavedChatAvatar(48.dp)
        else Avatar(name = name, avatarUrl = (chat.displayAvatar ?: chat.avatar).toFullUrl(), size = 48)
        Spacer(Modifier.width(12.dp))
        // weight(1f) takes the remaining width, so a long name ellipsizes on one line without
        // pushing the icon off the row.
        Text(name, color = palette.text, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
        when {
            // isToggling wins over isInFolder, so the spinner shows whatever the folder state is.
            isToggling -> CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
            isInFolder -> Icon(Lucide.CircleCheck, contentDescription = "В папке", tint = palette.accent)
            else -> Icon(Lucide.Circle, contentDescription = "Не в папке", tint = palette.textMuted)
        }
    }
}
