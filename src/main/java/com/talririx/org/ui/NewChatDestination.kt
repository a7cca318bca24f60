/*
 * Hosts the new chat screen as a destination whose chat callback builds a chat route and trims the
 * back stack down to Home before pushing it.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talririx.org.ui.newchat.NewChatScreen

/** Content of the new chat destination; opening a chat keeps Home on the back stack. */
class NewChatDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val onBack: () -> Unit = { navController.popBackStack() }
        val onNavigate = { chatId: String, chatTitle: String, chatUser: String?, chatMessage: String? ->
            navController.navigate(Routes.Chat.createRoute(chatId, chatTitle, chatUser, chatMessage)) {
                // Removes every entry above Home but keeps Home itself, so Home → NewChat becomes
                // Home → Chat and back from the chat skips this screen.
                popUpTo(Routes.Home.route) { inclusive = false }
            }
        }
        NewChatScreen(
            onBack = onBack,
            onNavigateToChat = onNavigate
        )
    }
}
