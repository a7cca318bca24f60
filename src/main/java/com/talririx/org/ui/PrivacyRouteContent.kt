/*
 * Renders the privacy menu destination and turns its selections into navigation calls.
 * PrivacyViewModel is taken from the privacy_graph back stack entry and passed to PrivacyScreen
 * along with back and selection callbacks. Choosing a field navigates to the option route built
 * from the enum constant's name, which PrivacyOptionRouteContent parses back with valueOf.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talririx.org.ui.profile.PrivacyField
import com.talririx.org.ui.profile.PrivacyScreen
import com.talririx.org.ui.profile.PrivacyViewModel

internal class PrivacyRouteContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // The view model is scoped to the privacy graph so its screens share one instance
        val parentEntry = remember(it) { navController.getBackStackEntry("privacy_graph") }
        // getBackStackEntry throws if no privacy_graph entry is on the back stack.
        val privacyViewModel: PrivacyViewModel = hiltViewModel(parentEntry)

        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // The route argument is field.name, so it round-trips through PrivacyField.valueOf on the
        // option screen.
        val onSelectField = remember(navController) {
            { field: PrivacyField ->
                navController.navigate(Routes.PrivacyOption.createRoute(field.name))
            }
        }
        // Each callback is remembered per controller, so PrivacyScreen receives the same lambdas
        // across recompositions.
        val onSelectSessions = remember(navController) { { navController.navigate(Routes.Sessions.route) } }
        val onSelectBlockedUsers = remember(navController) { { navController.navigate(Routes.BlockedUsers.route) } }
        val onSelectCloudPassword = remember(navController) { { navController.navigate(Routes.CloudPassword.route) } }

        PrivacyScreen(
            onBack = onBack,
            onSelectField = onSelectField,
            onSelectSessions = onSelectSessions,
            onSelectBlockedUsers = onSelectBlockedUsers,
            onSelectCloudPassword = onSelectCloudPassword,
            viewModel = privacyViewModel
        )
    }

}
