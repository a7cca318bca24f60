package com.talririx.org.core

sealed class NavigationEvent {
    /**
     * Avatar and peer user id may be null, so receivers must handle a chat without them.
     */
    data class OpenChat(
        val chatId: String,
        val chatTitle: String,
        val chatAvatar: String?,
        val peerUserId: String?,
    ) : NavigationEvent()

    /** Opens the code step of sign-in for [email]. */
    data class OpenOtpVerify(val email: String) : NavigationEvent()

    /** Opens the forward picker; null fields take the Forward route's defaults. */
    data class OpenForward(
        val messageId: String,
        val text: String,
        val originalChatId: String? = null,
        val mediaUrl: String? = null,
        val mediaType: String? = null,
        val mediaEncrypted: Boolean = false,
        val mediaMime: String? = null,
        val mediaName: String? = null,
        val galleryJson: String? = null,
    ) : NavigationEvent()
}
