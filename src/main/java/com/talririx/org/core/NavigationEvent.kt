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
}
