/*
 * Shows the about screen as a navigation destination and connects its back, chat and error
 * callbacks to the navigation controller and to toasts.
 */
package com.talririx.org.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talririx.org.ui.profile.AboutScreen

internal class AboutDestination(
    private val navController: NavHostController,
    private val context: Context
) {
    @Composable
    fun AnimatedContentScope.invoke(
        backStackEntry: NavBackStackEntry
    ) {
        // Opening a chat pushes the chat route, with a null title turned into an empty string by
        // orEmpty. Each error is shown as a short toast on the context given to the constructor.
        AboutScreen(
            onBack = { navController.popBackStack() },
            onOpenChat = { chatId, chatTitle, chatAvatar, peerUserId ->
                navController.navigate(Routes.Chat.createRoute(chatId, chatTitle.orEmpty(), chatAvatar, peerUserId))
            },
            onError = { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
        )
    }
}
