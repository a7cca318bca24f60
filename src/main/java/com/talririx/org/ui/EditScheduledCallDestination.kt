/*
 * Hosts the scheduled-call editor as a navigation destination, and both of its callbacks pop one
 * entry off the controller's back stack.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talririx.org.ui.newgroup.EditScheduledCallScreen

/** Content of the scheduled call editor; both callbacks return to the previous screen. */
class EditScheduledCallDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val onBack: () -> Unit = { navController.popBackStack() }
        // Editing returns exactly as back does, so nothing is passed to the previous screen
        // through this callback.
        val onEdit: () -> Unit = { navController.popBackStack() }
        EditScheduledCallScreen(
            onBack = onBack,
            onEdit = onEdit
        )
    }
}
