/*
 * Draws the cloud-password screen's top app bar from a held UI state and a back callback. Calling
 * the object as a composable builds the bar, and its title follows the current state.
 */
package com.talririx.org.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight

internal class CloudPasswordTopBar(
    private val uiState: State<CloudPasswordUiState>,
    private val onBack: () -> Unit
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // The title reads uiState.value during composition, so a new state redraws it. Only a
        // Ready state with enabled true shows the change-password title. A Ready state with
        // enabled false, and any other state, shows the plain cloud-password title.
        TopAppBar(
            title = {
                Text(
                    text = when (val state = uiState.value) {
                        is CloudPasswordUiState.Ready -> if (state.enabled) "Изменить пароль" else "Облачный пароль"
                        else -> "Облачный пароль"
                    },
                    fontWeight = FontWeight.Bold
                )
            },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    // Passing null as the content description leaves the icon without a label of
                    // its own for accessibility services.
                    Icon(Icons.Default.ArrowBack, null)
                }
            }
        )
    }
}
