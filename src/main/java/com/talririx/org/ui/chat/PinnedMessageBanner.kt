/*
 * Renders a tappable banner for a chat's pinned messages that shows one message at a time, chosen
 * by a caller-supplied index. PinnedMessageBanner clamps that index and passes it and the message
 * count to SegmentedIndicator, which draws one stripe per message with the shown one highlighted.
 * A header, a one-line preview and a pin icon sit in the same row. A 1dp divider is then emitted
 * as a sibling after the row, so where it lands depends on the caller's parent layout.
 */
package com.talririx.org.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pin
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.talririx.org.data.api.dto.MessageDto

/**
 * Баннер закреплённых сообщений.
 *
 * Показывает одно сообщение. Если закреплено больше одного — слева
 * полосы-индикаторы. Нажатие передаёт показанное сообщение в onClick.
 */
@Composable
fun PinnedMessageBanner(
    pinnedMessages: List<MessageDto>,
    selectedIndex: Int,
    onClick: (MessageDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    // With an empty list nothing is emitted, not even the divider. Returning here is also required
    // because lastIndex would be -1, and coerceIn(0, -1) throws IllegalArgumentException.
    if (pinnedMessages.isEmpty()) return
    // Out-of-range indices are clamped rather than rejected: with 3 messages, 5 becomes 2 and -1
    // becomes 0.
    val safeIndex = selectedIndex.coerceIn(0, pinnedMessages.lastIndex)
    val pinned = pinnedMessages[safeIndex]
    val total = pinnedMessages.size

    // Because clickable comes before padding, the padded area is tappable too, and onClick
    // receives the message picked with the clamped index.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .clickable { onClick(pinned) }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Полосы-индикаторы
        SegmentedIndicator(
            count = total,
            selectedIndex = safeIndex,
            modifier = Modifier
                .width(3.dp)
                .height(36.dp),
        )

        // weight(1f) gives this column the width left after the 3dp stripes and the 18dp icon, so
        // a long preview is ellipsized instead of pushing the icon out. A null or blank text is
        // previewed as "[Медиа]".
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Заголовок: "Закреплённое сообщение #N из M"
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The number is 1-based, so safeIndex 2 of 3 reads "#3" followed by "  из 3".
                Text(
                    text = if (total > 1)
                        "Закреплённое сообщение #${safeIndex + 1}"
                    else
                        "Закреплённое сообщение",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // With a single pinned message, both the number and the count are omitted.
                if (total > 1) {
                    Text(
                        text = "  из $total",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }

            // Превью текста
            Text(
                text = pinned.text?.takeIf { it.isNotBlank() } ?: "[Медиа]",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        Icon(
            imageVector = Lucide.Pin,
            contentDescription = "Закреплено",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    // Разделитель снизу
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(MaterialTheme.colorScheme.outlineVariant),
    )
}

/**
 * Вертикальные полосы-индикаторы.
 * Выбранная — primary, остальные — полупрозрачный primary.
 */
@Composable
private fun SegmentedIndicator(
    count: Int,
    selectedIndex: Int,
    modifier: Modifier = Modifier,
) {
    // The stripes share the fixed 36dp height given by the banner: with 3 messages and two 2dp
    // gaps, each is (36 - 4) / 3 ≈ 10.67dp tall.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // A count of 0 draws nothing, but the banner never passes it because it returns early on
        // an empty list.
        for (i in 0 until count) {
            // The banner passes an already clamped index, so exactly one stripe gets the full
            // primary color there.
            val segColor = if (i == selectedIndex)
                MaterialTheme.colorScheme.primary
            else
                MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
            // weight(1f) is what splits the column height equally, and clip before background
            // rounds each stripe's 2dp corners.
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .weight(1f)
                    .clip(RoundedCornerShape(2.dp))
                    .background(segColor),
            )
        }
    }
}
