/*
 * Hosts the participant picker for a new group: back pops it, and the picked user ids are
 * forwarded into the group settings route.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talririx.org.ui.newgroup.NewGroupParticipantsScreen

/** Content of the participant picker for a new group; continues to the group settings. */
class NewGroupParticipantsDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val onBack: () -> Unit = { navController.popBackStack() }
        // The picker stays on the back stack under the settings entry, so back from settings
        // returns to the picker.
        val onNext = { userIds: List<String> ->
            navController.navigate(Routes.NewGroupSettings.createRoute(userIds))
        }
        NewGroupParticipantsScreen(
            onBack = onBack,
            onNext = onNext
        )
    }
}
