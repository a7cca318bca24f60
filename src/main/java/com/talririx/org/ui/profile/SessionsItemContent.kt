/*
 * Shows the other sessions as rows inside one rounded, translucent card, with dividers between
 * rows. A row is marked as terminating when its key matches the key held in terminating. Tapping a
 * row's logout only stores that session in sessionToTerminate, so whoever observes that state
 * decides what happens next.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talririx.org.data.api.dto.SessionDto

@Composable
fun LazyItemScope.SessionsItemContent(
    otherSessions: List<SessionDto>,
    terminating: State<String?>,
    sessionToTerminate: MutableState<SessionDto?>,
) {
    // The card fills the width minus 16dp on each side, and the surface variant at half alpha lets
    // the background show through.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
    ) {
        Column {
            // Rows keep list order, and an empty list leaves the card with no rows or dividers.
            otherSessions.forEachIndexed { index, session ->
                SessionRow(
                    session = session,
                    isTerminating = terminating.value == session.key,
                    onLogoutClick = { sessionToTerminate.value = session },
                )
                // Separator between rows, not after the last one
                if (index < otherSessions.lastIndex) {
                    // The 20dp start padding keeps the divider off the card's left edge.
                    HorizontalDivider(
                        modifier = Modifier.padding(start = 20.dp),
                        color = MaterialTheme.colorScheme.outlineVariant,
                    )
                }
            }
        }
    }
}
