/*
 * Shows the bold top-bar title: the folder's emoji and name once loading succeeds, otherwise a
 * fixed fallback label.
 */
package com.talririx.org.ui.folders

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun TitleContent(
    uiState: State<FolderItemsUiState>,
) {
    // Reading uiState.value here makes the title recompose whenever the state changes.
    Text(
        text = uiState.value.let { current ->
            if (current is FolderItemsUiState.Success) {
                "${current.folder.emoji} ${current.folder.name}"
            } else {
                "Папка"
            }
        },
        fontWeight = FontWeight.Bold,
    )
}
