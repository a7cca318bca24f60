/*
 * Shows the login screen. When the screen reports an email, it navigates to the OTP route built
 * from that email.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talririx.org.ui.auth.LoginScreen

internal class LoginDestination(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(
        backStackEntry: NavBackStackEntry
    ) {
        // The navigate call sets no popUpTo, so the login entry stays on the back stack under the
        // OTP screen.
        LoginScreen(
            onNavigateToOtp = { email ->
                navController.navigate(Routes.Otp.createRoute(email))
            }
        )
    }
}
