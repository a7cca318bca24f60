/*
 * Defines a closed set of event values, each carrying only the ids, timestamps and payloads its
 * case needs. Because the base class is sealed, a when over an event can cover every case without
 * an else branch, and a new subtype breaks such whens until they handle it.
 */
package com.talririx.org.data.socket

import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.api.dto.ScheduledCallDto

sealed class SocketEvent {
    data class NewMessage(val chatId: String, val message: MessageDto) : SocketEvent()
    data class MessagesRead(val chatId: String, val userId: String, val messageIds: List<String>, val timestamp: Long) : SocketEvent()
    data class TypingStarted(val userId: String, val chatId: String) : SocketEvent()
    data class TypingStopped(val userId: String, val chatId: String) : SocketEvent()
    data class UserOnline(val userId: String, val timestamp: Long) : SocketEvent()
    data class UserOffline(val userId: String, val lastSeen: Long) : SocketEvent()
    /**
     * The two flags default to false, so building it from the first four values alone describes an
     * ordinary new call.
     */
    data class IncomingCall(
        val chatId: String,
        val callerId: String,
        val callerName: String,
        val callerAvatar: String?,
        val isAddToCall: Boolean = false,
        val isScheduledCall: Boolean = false
    ) : SocketEvent()

    data class InviteDeclined(val chatId: String, val targetUserId: String) : SocketEvent()
    data class ParticipantInvited(val chatId: String, val targetUserId: String, val targetName: String, val targetAvatar: String?) : SocketEvent()
    /**
     * Missed is a separate flag from cancelled and defaults to false, so any pairing of the two
     * can be built.
     */
    data class CallEnded(val chatId: String, val cancelled: Boolean, val missed: Boolean = false) : SocketEvent()

    // The call in this chat was answered elsewhere.
    data class CallAnsweredElsewhere(val chatId: String) : SocketEvent()

    /**
     * As a data object it has exactly one instance, with generated equality and a readable
     * toString.
     */
    data object ForceLogout : SocketEvent()

    // Retention purge of stored messages.
    data object RetentionPurge : SocketEvent()

    // Scheduled call lifecycle update for a chat.
    data class ScheduledCallUpdated(
        val chatId: String,
        val scheduledCall: ScheduledCallDto
    ) : SocketEvent()

    data class MessageEdited(
        val chatId: String,
        val messageId: String,
        val text: String,
        val isEdited: Boolean,
        val editedAt: String?
    ) : SocketEvent()

    data class MessageDeleted(val chatId: String, val messageId: String) : SocketEvent()

    data class MessagePinned(val chatId: String, val pinnedMessages: List<MessageDto>) : SocketEvent()
}
