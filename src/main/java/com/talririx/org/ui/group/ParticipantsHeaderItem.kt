/*
 * Renders the header of a participant list as a lazy-list item: a gap, then a row with a label
 * showing the participant count and, for editors, an add button. The count is the size of the list
 * passed in, so it reflects only the participants the caller chose to include. The add button
 * hands the chat's id to the add-participants callback.
 */
package com.talririx.org.ui.group

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Plus
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.ParticipantDto
import com.talririx.org.ui.theme.TalririxPalette

private class ParticipantsHeaderItem(
    private val activeParticipants: List<ParticipantDto>,
    private val palette: TalririxPalette,
    private val viewModel: GroupProfileViewModel,
    private val onAddParticipants: (String) -> Unit,
    private val chat: ChatDto
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // Emitted before the row to leave 12dp of space above it.
        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the label all free width, pushing the add button to the row's end;
            // with three participants the label's text is followed by (3).
            Text(
                "\u0423\u0447\u0430\u0441\u0442\u043d\u0438\u043a\u0438 (${activeParticipants.size})",
                modifier = Modifier.weight(1f),
                color = palette.textMuted,
                style = MaterialTheme.typography.labelMedium
            )
            // The add button appears only when the view model reports edit rights; otherwise the
            // row holds the label alone.
            if (viewModel.canEdit) {
                TextButton(onClick = { onAddParticipants(chat.id) }) {
                    Icon(
                        Lucide.Plus,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = palette.accent
                    )
                    // Keeps a 4dp gap between the plus icon and the button text; the icon has no
                    // content description, so the text carries the meaning.
                    Spacer(Modifier.width(4.dp))
                    Text(
                        "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c",
                        color = palette.accent,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }
    }
}
