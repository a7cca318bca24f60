/*
 * Hosts the add-participants screen as a navigation destination; its back action pops the current
 * entry from the shared navigation controller.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talririx.org.ui.group.AddParticipantsScreen

/** Destination content for the add-participants screen. */
internal class AddParticipantsRoute(private val navController: NavHostController) {
  /**
   * The invoke operator lets an instance be called like a composable function.
   */
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
  ) {
    AddParticipantsScreen(onBack = { navController.popBackStack() })
  }
}
