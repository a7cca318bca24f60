/*
 * Hosts the new group settings screen; opening the created chat drops the group creation flow from
 * the back stack.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talririx.org.ui.newgroup.NewGroupSettingsScreen

/** Content of the new group settings destination; opening the created chat keeps Home on the back stack. */
class NewGroupSettingsDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val onBack: () -> Unit = { navController.popBackStack() }
        // Fills the fourth chat route argument with null, where the new chat destination passes a
        // message.
        val onNavigate = { chatId: String, chatTitle: String, chatUser: String? ->
            navController.navigate(Routes.Chat.createRoute(chatId, chatTitle, chatUser, null)) {
                // Keeps Home and clears the entries above it, so Home → NewGroupParticipants →
                // NewGroupSettings becomes Home → Chat.
                popUpTo(Routes.Home.route) { inclusive = false }
            }
        }
        NewGroupSettingsScreen(
            onBack = onBack,
            onNavigateToChat = onNavigate
        )
    }
}
