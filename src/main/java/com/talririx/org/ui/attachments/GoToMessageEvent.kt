package com.talririx.org.ui.attachments

/** Opens [chatId] at [messageId]; title, avatar and peer are what the chat route takes. */
data class GoToMessageEvent(
    val chatId: String,
    val peerUserId: String?,
    val chatTitle: String,
    val chatAvatar: String?,
    val messageId: String,
)
