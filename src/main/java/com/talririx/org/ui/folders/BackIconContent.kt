/*
 * Renders a back-arrow icon button that calls onBack when tapped.
 */
package com.talririx.org.ui.folders

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun BackIconContent(
    onBack: () -> Unit,
) {
    IconButton(onClick = onBack) {
        Icon(
            Icons.Default.ArrowBack,
            contentDescription = "Назад",
        )
    }
}
