/*
 * Builds the top app bar with a title driven by state and a back button wired to onBack.
 */
package com.talririx.org.ui.folders

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * TopAppBar is marked experimental in Material 3, so callers must opt in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TopAppBarContent(
    uiState: State<FolderItemsUiState>,
    onBack: () -> Unit,
) {
    TopAppBar(
        title = {
            TitleContent(
                uiState,
            )
        },
        navigationIcon = {
            BackIconContent(
                onBack,
            )
        },
    )
}
