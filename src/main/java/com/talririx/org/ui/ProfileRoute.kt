/*
 * Hosts the profile screen as a navigation destination, using the shared navigation controller for
 * moves and the session view model for logout. Each settings entry pushes its route on top of the
 * profile, so back returns here. Privacy uses a literal route name, which must match a name
 * registered in the navigation graph.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talririx.org.ui.profile.ProfileScreen
import com.talririx.org.ui.session.SessionViewModel

/** Destination content for the profile screen. */
internal class ProfileRoute(
  private val navController: NavHostController,
  private val sessionViewModel: SessionViewModel,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
  ) {
    ProfileScreen(
            onBack = { navController.popBackStack() },
            onLogout = {
                sessionViewModel.logout()
                navController.navigate(Routes.Login.route) {
                    // This runs after sessionViewModel.logout() has been called; inclusive true
                    // means the entry matched by popUpTo is removed as well, not only the entries
                    // above it.
                    popUpTo(0) { inclusive = true }
                }
            },
            onOpenPrivacy = {
                navController.navigate("privacy_graph")
            },
            onOpenNotifications = {
                navController.navigate(Routes.Notifications.route)
            },
            onOpenFolders = {
                navController.navigate(Routes.Folders.route)
            },
            onOpenDataStorage = {
                navController.navigate(Routes.DataStorage.route)
            },
            onOpenAppearance = {
                navController.navigate(Routes.Appearance.route)
            },
            onOpenLanguage = {
                navController.navigate(Routes.Language.route)
            },
            onOpenAbout = {
                navController.navigate(Routes.About.route)
            },
        )
  }
}
