/*
 * Hosts the scheduled call settings screen; opening the resulting chat clears the scheduling flow
 * from the back stack down to Home.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talririx.org.ui.newgroup.ScheduleCallSettingsScreen

/** Content of the scheduled call settings destination; opening the chat keeps Home on the back stack. */
class ScheduleCallSettingsDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val onBack: () -> Unit = { navController.popBackStack() }
        val onNavigate = { chatId: String, chatTitle: String, chatUser: String? ->
            navController.navigate(Routes.Chat.createRoute(chatId, chatTitle, chatUser, null)) {
                // Home → ScheduleCallParticipants → ScheduleCallSettings becomes Home → Chat, so
                // back from the chat lands on Home; the message argument is always null here.
                popUpTo(Routes.Home.route) { inclusive = false }
            }
        }
        ScheduleCallSettingsScreen(
            onBack = onBack,
            onNavigateToChat = onNavigate
        )
    }
}
