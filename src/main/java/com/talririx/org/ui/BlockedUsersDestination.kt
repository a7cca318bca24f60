/*
 * Shows the blocked users screen as a navigation destination whose back action pops the
 * controller's back stack.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talririx.org.ui.profile.BlockedUsersScreen

internal class BlockedUsersDestination(
    private val navController: NavHostController
) {
    /**
     * Runs with the animated content scope as its receiver, so the screen renders inside the
     * navigation transition.
     */
    @Composable
    fun AnimatedContentScope.invoke(
        backStackEntry: NavBackStackEntry
    ) {
        BlockedUsersScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
