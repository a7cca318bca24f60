/*
 * Shows the cloud password screen as a navigation destination whose back action pops the
 * controller's back stack.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talririx.org.ui.profile.CloudPasswordScreen

internal class CloudPasswordDestination(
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
        CloudPasswordScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
