/*
 * A danger-coloured text label for a remove-from-group action.
 */
package com.talririx.org.ui.group

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.talririx.org.ui.theme.TalririxPalette

private class RemoveFromGroupLabel(private val palette: TalririxPalette) {
    @Composable
    operator fun RowScope.invoke() {
        Text("Убрать из группы", color = palette.danger)
    }
}
