/*
 * Draws a chevron icon button, tinted with the palette's text colour, that runs the caller's back
 * callback on each tap.
 */
package com.talririx.org.ui.group

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.composables.icons.lucide.ChevronLeft
import com.composables.icons.lucide.Lucide
import com.talririx.org.ui.theme.TalririxPalette

private class BackButton(
    private val onBack: () -> Unit,
    private val palette: TalririxPalette,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            // The string is the accessibility description that screen readers announce for the
            // icon.
            Icon(Lucide.ChevronLeft, "Назад", tint = palette.text)
        }
    }
}
