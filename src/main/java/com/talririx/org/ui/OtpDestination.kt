/*
 * Hosts the one-time code screen for the email taken from the route arguments. From there the user
 * can go to the password step for that same email, go back, or finish login, which notifies the
 * session view model and navigates to Home.
 */
package com.talririx.org.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talririx.org.ui.auth.OtpScreen
import com.talririx.org.ui.session.SessionViewModel

@Composable
fun NavBackStackEntry.OtpDestination(navController: NavHostController, sessionViewModel: SessionViewModel) {
    // Nothing is shown without an email argument
    val email = arguments?.getString("email") ?: return
    val goPassword = remember(navController, email) { { navController.navigate(Routes.Password.createRoute(email)); Unit } }
    val loggedIn = remember(sessionViewModel, navController) {
        {
            sessionViewModel.onLoggedIn()
            // Drop the whole login flow from the back stack
            navController.navigate(Routes.Home.route) {
                // inclusive = true also removes the Login entry itself, not only the screens
                // stacked above it.
                popUpTo(Routes.Login.route) { inclusive = true }
            }
            Unit
        }
    }
    val goBack = remember(navController) { { navController.popBackStack(); Unit } }
    OtpScreen(email = email, onNeedPassword = goPassword, onLoggedIn = loggedIn, onBack = goBack)
}
