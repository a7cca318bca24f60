/*
 * Shows a close icon button that calls onClearQuery, but only while the search query contains
 * text.
 */
package com.talririx.org.ui.folders

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun ClearQueryButton(query: String, onClearQuery: () -> Unit) {
    // An empty query renders nothing, so the button disappears once the query is cleared.
    if (query.isNotEmpty()) {
        IconButton(onClick = onClearQuery) {
            Icon(imageVector = Icons.Default.Close, contentDescription = "Очистить")
        }
    }
}
