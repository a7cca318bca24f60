/*
 * Hosts the shared participant picker for scheduling a call, giving it its own title and
 * forwarding the picked user ids to the call settings route.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talririx.org.ui.newgroup.NewGroupParticipantsScreen

/** Reuses the participant picker for scheduling a call; continues to the call settings. */
class ScheduleCallParticipantsDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val onBack: () -> Unit = { navController.popBackStack() }
        val onNext = { userIds: List<String> ->
            navController.navigate(Routes.ScheduleCallSettings.createRoute(userIds))
        }
        NewGroupParticipantsScreen(
            onBack = onBack,
            onNext = onNext,
            title = "Запланировать звонок"
        )
    }
}
