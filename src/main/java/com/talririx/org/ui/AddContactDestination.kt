/*
 * Shows the add-contact screen for a navigation entry, and its back and close actions both pop the
 * current entry off the back stack.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talririx.org.ui.contact.AddContactScreen

internal class AddContactDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        val closeFlow: () -> Unit = { navController.popBackStack() }
        // Back and close pop the same single entry, so both lead to the same previous screen.
        AddContactScreen(
            onBack = { navController.popBackStack() },
            onClose = closeFlow,
        )
    }
}
