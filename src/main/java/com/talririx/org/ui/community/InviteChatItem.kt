/*
 * Draws one chat as a tappable row in an invite list: a circular avatar, the chat's name, and a
 * check mark when the chat's id is in the passed-in set. A tap calls the view model's toggle with
 * that id. The row keeps no selection state of its own, so the check only changes when the caller
 * recomposes it with a new set.
 */
package com.talririx.org.ui.community

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.dto.ChatDto

/** One chat in the invite list; a tap selects or unselects it. */
@Composable
internal fun InviteChatRow(chat: ChatDto, model: InviteToCommunityViewModel, selected: Set<String>) {
    val c = chat
    // Selection comes only from the set the caller passes in, not from the model.
    val sel = c.id in selected
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = remember(model, c) { { model.toggle(c.id) } })
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            // The display avatar wins over the plain avatar; with neither, full is null and the
            // initial is shown.
            val av = c.displayAvatar ?: c.avatar
            val full = av?.toFullUrl()
            if (full != null) {
                AsyncImage(
                    model = full,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // The fallback shows one letter, from the display name, then the name, then "?";
                // for example "Alice" gives "A".
                Text(
                    text = (c.displayName ?: c.name ?: "?").take(1),
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the name all leftover width, which pushes the check icon to the right
        // edge.
        Text(
            text = c.displayName ?: c.name ?: "…",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
        )
        if (sel) {
            Icon(
                Icons.Default.Check,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }
    // The divider sits outside the clickable Row, so it is drawn under each item but is not part
    // of the tap area.
    HorizontalDivider()
}
