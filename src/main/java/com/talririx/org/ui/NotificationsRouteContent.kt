/*
 * Renders the notifications destination: an invokable wrapper holding the NavHostController that
 * shows NotificationsScreen, whose back action pops the back stack.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talririx.org.ui.profile.NotificationsScreen

internal class NotificationsRouteContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // Keyed on the controller, so recomposition hands the screen the same lambda instance.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        NotificationsScreen(onBack = onBack)
    }

}
