/*
 * Supplies the paperclip icon for attaching a file. It is tinted with the palette's secondary text
 * color and has a Russian content description for accessibility services.
 */
package com.talririx.org.ui.chat

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Paperclip
import com.talririx.org.ui.theme.TalririxPalette

internal class AttachIconContent(
    private val palette: TalririxPalette,
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Lucide.Paperclip,
            contentDescription = "Прикрепить файл",
            tint = palette.textSecondary,
        )
    }
}
