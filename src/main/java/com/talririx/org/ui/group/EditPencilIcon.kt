/*
 * Shows a small pencil icon in the palette's muted colour as an edit marker; it has no click
 * handling of its own.
 */
package com.talririx.org.ui.group

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pencil
import com.talririx.org.ui.theme.TalririxPalette

private class EditPencilIcon(private val palette: TalririxPalette) {
    @Composable
    operator fun invoke() {
        // The size is fixed at 18 dp whatever the surrounding text size is.
        Icon(Lucide.Pencil, "Изменить", Modifier.size(18.dp), tint = palette.textMuted)
    }
}
