/*
 * Hosts the invite-to-community screen as a navigation destination; back, its only wired action,
 * pops the current entry from the shared navigation controller.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talririx.org.ui.community.InviteToCommunityScreen

/** Destination content for the invite-to-community screen. */
internal class InviteToCommunityRoute(private val navController: NavHostController) {
  /**
   * The invoke operator lets an instance be called like a composable function.
   */
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
  ) {
    InviteToCommunityScreen(
            onBack = { navController.popBackStack() },
        )
  }
}
