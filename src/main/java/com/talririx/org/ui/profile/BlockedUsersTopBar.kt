/*
 * Shows the top app bar for the blocked users screen, with a back arrow that calls the onBack
 * lambda given at construction.
 */
package com.talririx.org.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

internal class BlockedUsersTopBar(
    private val onBack: () -> Unit
) {
    /**
     * TopAppBar is an experimental Material 3 API, so the opt-in is required to use it.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = { Text("Blocked Users") },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    // The auto-mirrored arrow flips direction in right-to-left layouts.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
            }
        )
    }
}
