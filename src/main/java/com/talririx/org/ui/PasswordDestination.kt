/*
 * Shows the password step of login for the email carried in the entry's arguments. On success it
 * tells SessionViewModel the user is logged in, then moves to Home.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talririx.org.ui.auth.PasswordScreen
import com.talririx.org.ui.session.SessionViewModel

internal class PasswordDestination(
    private val sessionViewModel: SessionViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val email = backStackEntry.arguments?.getString("email")
        // Without an email argument nothing is composed, and the entry stays blank.
        if (email != null) {
            val onLoggedIn = {
                sessionViewModel.onLoggedIn()
                navController.navigate(Routes.Home.route) {
                    // Login and every entry above it are removed, this password entry among them,
                    // so back from Home cannot return to the login flow.
                    popUpTo(Routes.Login.route) { inclusive = true }
                }
                Unit
            }
            PasswordScreen(
                email = email,
                onLoggedIn = onLoggedIn,
                onBack = { navController.popBackStack() }
            )
        }
    }
}
