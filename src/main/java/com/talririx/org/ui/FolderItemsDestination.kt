/*
 * Shows the folder items screen for this back stack entry, and Back pops the navigation stack
 * once.
 */
package com.talririx.org.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talririx.org.ui.folders.FolderItemsScreen

@Composable
fun NavBackStackEntry.FolderItemsDestination(navController: NavHostController) {
    val goBack = remember(navController) { { navController.popBackStack(); Unit } }
    FolderItemsScreen(onBack = goBack)
}
