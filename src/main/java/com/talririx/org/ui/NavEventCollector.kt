/*
 * Collects navigation events from a flow and turns each one into a NavHostController navigation,
 * based on the login state held in a Compose State. A chat event needs a logged-in user. Otherwise
 * the back stack is cleared and Login is shown. OTP and forward events go to navigateCold, with
 * forceLogin set when the user is logged out. After every event, whichever branch ran, the event
 * bus is reset.
 */
package com.talririx.org.ui

import android.util.Log
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.talririx.org.core.NavigationEvent
import com.talririx.org.core.NavigationEventBus
import com.talririx.org.ui.deeplink.DeepLinkDestination
import com.talririx.org.ui.deeplink.navigateCold
import kotlinx.coroutines.flow.FlowCollector

class NavEventCollector(
    private val navController: NavHostController,
    private val eventBus: NavigationEventBus,
    private val isLoggedIn: State<Boolean>
) : FlowCollector<NavigationEvent> {
    override suspend fun emit(event: NavigationEvent) {
        // This snapshot is used only for the log line. Each branch reads isLoggedIn again when it
        // runs.
        val isAuth = isLoggedIn.value
        Log.i("Talririx", "🔗 NavGraph received event: $event, isLoggedIn=$isAuth")
        when (event) {
            is NavigationEvent.OpenChat -> {
                if (!isLoggedIn.value) {
                    Log.i("Talririx", "🔗 Not logged in, redirecting to Login")
                    navController.navigate(Routes.Login.route) {
                        // popUpTo(0) clears the whole back stack, so Back from Login cannot return
                        // to screens that were open before.
                        popUpTo(0)
                    }
                } else {
                    Log.i("Talririx", "🔗 Navigating to chat=${event.chatId}, title=${event.chatTitle}")
                    navController.navigate(
                        Routes.Chat.createRoute(event.chatId, event.chatTitle, event.chatAvatar, event.peerUserId)
                    ) {
                        // Entries above Home are popped but Home itself stays, so Back from the
                        // chat returns to Home.
                        popUpTo(Routes.Home.route) { inclusive = false }
                        // If this chat route is already at the top of the stack, it is reused
                        // instead of a second copy being pushed.
                        launchSingleTop = true
                    }
                }
            }
            is NavigationEvent.OpenOtpVerify ->
                navigateCold(navController, DeepLinkDestination.Otp(event.email), forceLogin = !isLoggedIn.value)
            is NavigationEvent.OpenForward -> with(event) {
                // All of the forward event's message and media fields are passed unchanged into
                // the Forward deep-link destination.
                navigateCold(
                    navController,
                    DeepLinkDestination.Forward(messageId, text, originalChatId, mediaUrl, mediaType, mediaEncrypted, mediaMime, mediaName, galleryJson),
                    forceLogin = !isLoggedIn.value,
                )
            }
        }
        // reset runs after every branch, including the Login redirect, once that branch's
        // navigation call has returned.
        eventBus.reset()
    }
}
