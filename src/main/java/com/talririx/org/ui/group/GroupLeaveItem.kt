/*
 * Renders one lazy-list item for leaving the group: a full-width bordered card, inset 16dp from
 * each side, holding a danger-tinted log-out icon and label, with 16dp of space above and 32dp
 * below. The caller owns both states passed in. The item only reads leaving, and only ever writes
 * true into leaveDialogOpen, so setting that flag back to false is left to whoever reads it.
 */
package com.talririx.org.ui.group

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.composables.icons.lucide.LogOut
import com.composables.icons.lucide.Lucide
import com.talririx.org.ui.theme.TalririxPalette

/**
 * Reading leaving.value during composition makes the row recompose and become tappable again once
 * the flag returns to false.
 */
internal class GroupLeaveItem(
    private val palette: TalririxPalette,
    private val leaving: State<Boolean>,
    private val leaveDialogOpen: MutableState<Boolean>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(16.dp))
        androidx.compose.material3.Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            shape = androidx.compose.foundation.shape.RoundedCornerShape(com.talririx.org.ui.theme.TalririxRadius.card),
            color = palette.surface,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
            border = BorderStroke(1.dp, palette.border),
        ) {
            androidx.compose.foundation.layout.Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = !leaving.value) { leaveDialogOpen.value = true }
                    .padding(horizontal = 16.dp, vertical = 16.dp),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Lucide.LogOut,
                    contentDescription = null,
                    tint = palette.danger,
                    modifier = Modifier.size(22.dp),
                )
                androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(14.dp))
                androidx.compose.material3.Text(
                    text = "Покинуть группу",
                    style = MaterialTheme.typography.bodyLarge,
                    color = palette.danger,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(32.dp))
    }
}
