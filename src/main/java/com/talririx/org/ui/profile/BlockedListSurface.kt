/*
 * Draws the blocked users as a single rounded, half-transparent card with one row per user. It is
 * built with the list, the id of the user currently being unblocked, and a click callback. It is
 * invoked inside a lazy list item's scope. Each row is marked as unblocking only when its user's
 * id matches unblockingId, and the row's click passes that user to the callback.
 */
package com.talririx.org.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talririx.org.data.api.dto.BlockedUserDto

internal class BlockedListSurface(
    private val users: List<BlockedUserDto>,
    private val unblockingId: String?,
    private val onUnblockClick: (BlockedUserDto) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        scope.apply {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
            ) {
                Column {
                    // An empty list still draws the card, just with no rows; with three users,
                    // only indices 0 and 1 get a divider after them.
                    users.forEachIndexed { index, user ->
                        BlockedUserRow(
                            user = user,
                            isUnblocking = unblockingId == user.id,
                            onUnblockClick = { onUnblockClick(user) }
                        )
                        // Dividers go only between rows, not after the last one
                        if (index < users.lastIndex) {
                            // The divider is inset 76dp from the start, so it begins past the
                            // row's leading edge instead of spanning the whole card.
                            HorizontalDivider(
                                modifier = Modifier.padding(start = 76.dp),
                                color = MaterialTheme.colorScheme.outlineVariant
                            )
                        }
                    }
                }
            }
        }
    }
}
