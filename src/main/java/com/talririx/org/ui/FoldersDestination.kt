/*
 * Hosts the folders list as a navigation destination: back pops this entry, and choosing a folder
 * pushes its items screen.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talririx.org.ui.folders.FoldersScreen

/** Content of the folders list; a click opens the folder's items. */
class FoldersDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val onBack: () -> Unit = { navController.popBackStack() }
        // Plain navigate pushes the items entry above this one, so back from it returns here; the
        // folder id travels inside the route that createRoute builds.
        val onFolderClick = { folderId: String -> navController.navigate(Routes.FolderItems.createRoute(folderId)) }
        FoldersScreen(
            onBack = onBack,
            onFolderClick = onFolderClick
        )
    }
}
