/*
 * Turns each chat list action into a navigation call, passing the chosen chat's or community's
 * values to the route builders. Logout is handled here too: it tells the session view model to log
 * out, then moves to the login screen.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talririx.org.ui.chats.ChatListScreen
import com.talririx.org.ui.session.SessionViewModel

/**
 * Chat list route content: wires the chat list actions to navigation and logs out back to
 * the login screen, removing the home route from the back stack.
 */
@Composable
internal fun ChatListRouteContent(
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    sessionViewModel: SessionViewModel,
) {
    // Each callback is wrapped in remember, keyed on the objects it captures, so recomposition
    // keeps passing the same lambda until navController or the view model changes.
    ChatListScreen(
        onOpenChat = remember(navController) { { chatId, chatTitle, chatAvatar, chatExtra ->
            navController.navigate(Routes.Chat.createRoute(chatId, chatTitle, chatAvatar, chatExtra))
        } },
        onOpenCommunity = remember(navController) { { communityId, communityName, avatar ->
            navController.navigate(Routes.Community.createRoute(communityId, communityName, avatar))
        } },
        onOpenProfile = remember(navController) { { navController.navigate(Routes.Profile.route) } },
        onNewChat = remember(navController) { { navController.navigate(Routes.NewChat.route) } },
        onNewGroup = remember(navController) { { navController.navigate(Routes.NewGroupParticipants.route) } },
        onScheduleCall = remember(navController) { { navController.navigate(Routes.ScheduleCallParticipants.route) } },
        onLogout = remember(sessionViewModel, navController) { {
            // Logout is called before navigating, so the session call is made before the login
            // screen is pushed.
            sessionViewModel.logout()
            navController.navigate(Routes.Login.route) {
                // popUpTo with inclusive set removes Home and every entry above it, so pressing
                // back on the login screen cannot return to the chat list.
                popUpTo(Routes.Home.route) { inclusive = true }
            }
        } }
    )
}
