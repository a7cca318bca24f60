/*
 * Decorates the message text field: when the current text is empty it first shows a muted
 * placeholder, then always emits the real inner text field so typing still works.
 */
package com.talririx.org.ui.chat

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talririx.org.ui.theme.TalririxPalette

internal class TextFieldPlaceholderDecoration(
    private val palette: TalririxPalette,
    private val textState: MutableState<String>,
) {
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        if (messageInputText(textState).isEmpty()) {
            Text(
                "Сообщение",
                color = palette.textMuted,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        innerTextField()
    }
}
