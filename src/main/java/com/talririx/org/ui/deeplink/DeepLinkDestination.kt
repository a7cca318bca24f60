package com.talririx.org.ui.deeplink

import androidx.navigation.NavHostController
import com.talririx.org.ui.Routes

/** Where an intent or a link asks the app to go. */
sealed class DeepLinkDestination {
    data class Chat(val chatId: String, val chatTitle: String, val chatAvatar: String?, val peerUserId: String?) : DeepLinkDestination()
    data class Otp(val email: String) : DeepLinkDestination()
    data class Forward(
        val messageId: String,
        val text: String,
        val originalChatId: String?,
        val mediaUrl: String?,
        val mediaType: String?,
        val mediaEncrypted: Boolean,
        val mediaMime: String?,
        val mediaName: String?,
        val galleryJson: String?,
    ) : DeepLinkDestination()
}

/**
 * Opens [destination] from outside the usual flow (the app may have just started). With
 * [forceLogin] the user has no session: the sign-in screen is opened instead, on a cleared back
 * stack, except for the code step, which is part of sign-in and goes on top of it.
 */
fun navigateCold(navController: NavHostController, destination: DeepLinkDestination, forceLogin: Boolean) {
    if (forceLogin) {
        navController.navigate(Routes.Login.route) { popUpTo(0) }
        if (destination is DeepLinkDestination.Otp) navController.navigate(Routes.Otp.createRoute(destination.email))
        return
    }
    val route = when (destination) {
        is DeepLinkDestination.Chat -> with(destination) { Routes.Chat.createRoute(chatId, chatTitle, chatAvatar, peerUserId) }
        is DeepLinkDestination.Otp -> Routes.Otp.createRoute(destination.email)
        is DeepLinkDestination.Forward -> with(destination) {
            Routes.Forward.createRoute(
                messageId = messageId, plainText = text, originalChatId = originalChatId, messageType = mediaType,
                mediaUrl = mediaUrl, mediaEncrypted = mediaEncrypted, mediaMime = mediaMime, mediaName = mediaName,
                galleryJson = galleryJson,
            )
        }
    }
    navController.navigate(route) {
        // Home stays under the target, so Back lands on the chat list.
        popUpTo(Routes.Home.route) { inclusive = false }
        launchSingleTop = true
    }
}
