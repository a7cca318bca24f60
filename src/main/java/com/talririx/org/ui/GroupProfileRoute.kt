/*
 * Hosts the group profile screen as a navigation destination and maps each of its callbacks to one
 * navigation call on the shared controller. The screen supplies a chat or user id, which is passed
 * to the matching route builder; back pops the current entry instead.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talririx.org.ui.group.GroupProfileScreen

/** Destination content for the group profile screen. */
internal class GroupProfileRoute(private val navController: NavHostController) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
  ) {
    // Every forward action pushes on top of this profile, so back returns here.
    GroupProfileScreen(
            onBack = { navController.popBackStack() },
            onOpenAttachments = { id -> navController.navigate(Routes.Attachments.createRoute(id)) },
            onOpenMemberProfile = { uid ->
              navController.navigate(Routes.ContactProfile.createRoute(uid, false))
            },
            onAddParticipants = { cid -> navController.navigate(Routes.AddParticipants.createRoute(cid)) },
            onOpenScheduledCall = { cid ->
              navController.navigate(Routes.EditScheduledCall.createRoute(cid))
            },
        )
  }
}
