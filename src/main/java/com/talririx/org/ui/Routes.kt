/*
 * Defines the app's navigation destinations as string patterns with {name} placeholders, plus a
 * createRoute builder on each parameterized destination that fills them in. Each object holds its
 * pattern in route, and the builders produce concrete strings in the same shape, so changing a
 * pattern's path segments or query keys means changing its builder to match. Nullable arguments
 * become empty query values rather than omitted keys. Free text such as titles, names and avatars
 * is percent-encoded, while ids and emails are inserted as given.
 */
package com.talririx.org.ui

import android.net.Uri
import java.net.URLEncoder

/**
 * The sealed hierarchy makes the set of destinations fixed, so a when over Routes can be
 * exhaustive; route is the pattern whose placeholders the matching createRoute replaces.
 */
sealed class Routes(val route: String) {
    data object Login : Routes("login")

    data object Otp : Routes("otp/{email}") {
        /**
         * The email is placed into the path unencoded, exactly as passed.
         */
        fun createRoute(email: String) = "otp/$email"
    }

    data object Password : Routes("password/{email}") {
        fun createRoute(email: String) = "password/$email"
    }

    data object Home : Routes("home")

    /**
     * All four query keys are always emitted, with absent optional values sent as empty strings:
     * createRoute("42", "Team", null, null) gives "chat/42?title=Team&avatar=&peer=&highlight=".
     */
    data object Chat : Routes("chat/{chatId}?title={chatTitle}&avatar={chatAvatar}&peer={peerUserId}&highlight={highlightMessageId}") {
        fun createRoute(chatId: String, chatTitle: String, chatAvatar: String?, peerUserId: String?, highlightMessageId: String? = null): String {
            // URLEncoder applies form encoding, so a space becomes "+", and "My Team" is sent as
            // "My+Team".
            val encodedTitle = URLEncoder.encode(chatTitle, "UTF-8")
            val encodedAvatar = chatAvatar?.let { URLEncoder.encode(it, "UTF-8") } ?: ""
            return "chat/$chatId?title=$encodedTitle&avatar=$encodedAvatar&peer=${peerUserId ?: ""}&highlight=${highlightMessageId ?: ""}"
        }
    }

    data object Forward : Routes(
        "forward/{messageId}?text={text}&originalChatId={originalChatId}&mediaUrl={mediaUrl}&mediaType={mediaType}&mediaEncrypted={mediaEncrypted}&mediaMime={mediaMime}&mediaName={mediaName}&gallery={gallery}"
    ) {
        /**
         * Uri.encode writes a space as %20 rather than the "+" that the URLEncoder builders
         * produce; null maps to an empty value so the key still appears.
         */
        private fun encodeOrEmpty(value: String?): String =
            value?.let { Uri.encode(it) } ?: ""

        fun createRoute(
            messageId: String,
            plainText: String,
            originalChatId: String? = null,
            messageType: String? = null,
            mediaUrl: String? = null,
            mediaEncrypted: Boolean = false,
            mediaMime: String? = null,
            mediaName: String? = null,
            galleryJson: String? = null
        ): String {
            // The messageType argument fills the mediaType key, and mediaEncrypted is written as
            // the literal true or false; every key is present even when its argument is null.
            return "forward/$messageId?text=${encodeOrEmpty(plainText)}" +
                "&originalChatId=${encodeOrEmpty(originalChatId)}" +
                "&mediaUrl=${encodeOrEmpty(mediaUrl)}" +
                "&mediaType=${encodeOrEmpty(messageType)}" +
                "&mediaEncrypted=${mediaEncrypted}" +
                "&mediaMime=${encodeOrEmpty(mediaMime)}" +
                "&mediaName=${encodeOrEmpty(mediaName)}" +
                "&gallery=${encodeOrEmpty(galleryJson)}"
        }

        /** Forward route for shared plain text, without an existing message. */
        fun createShareRoute(plainText: String): String =
            "forward/__share__?text=${Uri.encode(plainText)}"
    }

    data object GroupProfile : Routes("group_profile/{chatId}") {
        fun createRoute(chatId: String) = "group_profile/$chatId"
    }

    data object Community : Routes("community/{communityId}?name={communityName}&avatar={communityAvatar}") {
        fun createRoute(communityId: String, communityName: String, communityAvatar: String?): String {
            // Same encoding rules as Chat: the name is always encoded, and a null avatar becomes
            // "avatar=".
            val encodedName = URLEncoder.encode(communityName, "UTF-8")
            val encodedAvatar = communityAvatar?.let { URLEncoder.encode(it, "UTF-8") } ?: ""
            return "community/$communityId?name=$encodedName&avatar=$encodedAvatar"
        }
    }

    data object CommunityChannel : Routes("community/{communityId}/channel/{channelId}?name={channelName}") {
        /**
         * Both ids go into the path as given; only the channel name is encoded.
         */
        fun createRoute(communityId: String, channelId: String, channelName: String): String =
            "community/$communityId/channel/$channelId?name=${URLEncoder.encode(channelName, "UTF-8")}"
    }

    data object AddContact : Routes("add_contact/{userId}?name={name}&username={username}&avatar={avatar}") {
        /**
         * Only name is required; a null username or avatar yields an empty value, e.g.
         * "add_contact/u1?name=Ann&username=&avatar=".
         */
        fun createRoute(userId: String, name: String, username: String?, avatar: String?): String {
            val encodedName = URLEncoder.encode(name, "UTF-8")
            val encodedUsername = username?.let { URLEncoder.encode(it, "UTF-8") } ?: ""
            val encodedAvatar = avatar?.let { URLEncoder.encode(it, "UTF-8") } ?: ""
            return "add_contact/$userId?name=$encodedName&username=$encodedUsername&avatar=$encodedAvatar"
        }
    }

    data object ContactProfile : Routes("contact/{userId}?fromChat={fromChat}&chatId={chatId}") {
        fun createRoute(userId: String, fromChat: Boolean, chatId: String? = null): String {
            // fromChat is written as true or false, and a null chatId leaves "chatId=", so
            // createRoute("u1", false) gives "contact/u1?fromChat=false&chatId=".
            return "contact/$userId?fromChat=$fromChat&chatId=${chatId ?: ""}"
        }
    }

    data object InviteToCommunity : Routes("invite_to_community/{communityId}?name={communityName}&avatar={communityAvatar}&code={inviteCode}") {
        fun createRoute(communityId: String, communityName: String, communityAvatar: String?, inviteCode: String): String {
            val encodedName = URLEncoder.encode(communityName, "UTF-8")
            val encodedAvatar = communityAvatar?.let { URLEncoder.encode(it, "UTF-8") } ?: ""
            // The invite code sits in the query string, so it is encoded like the name.
            return "invite_to_community/$communityId?name=$encodedName&avatar=$encodedAvatar&code=${URLEncoder.encode(inviteCode, "UTF-8")}"
        }
    }

    data object Profile : Routes("profile")

    data object About : Routes("about")

    data object Notifications : Routes("notifications")

    data object Language : Routes("language")

    data object CloudPassword : Routes("cloud_password")

    data object Privacy : Routes("privacy")

    data object PrivacyOption : Routes("privacy/{field}") {
        fun createRoute(field: String) = "privacy/$field"
    }

    data object Appearance : Routes("appearance")

    data object DataStorage : Routes("data_storage")

    data object BlockedUsers : Routes("blocked_users")

    data object Folders : Routes("folders")

    data object FolderItems : Routes("folder/{folderId}/items") {
        fun createRoute(folderId: String) = "folder/$folderId/items"
    }

    data object Sessions : Routes("sessions")

    data object NewChat : Routes("new_chat")

    data object NewGroupParticipants : Routes("new_group/participants")

    data object NewGroupSettings : Routes("new_group/settings?ids={participantIds}") {
        /**
         * Ids are joined with commas and not encoded: listOf("a", "b") gives "ids=a,b" and an
         * empty list gives "ids=", so the list is recovered by splitting the value on commas.
         */
        fun createRoute(participantIds: List<String>): String =
            "new_group/settings?ids=${participantIds.joinToString(",")}"
    }

    data object ScheduleCallParticipants : Routes("schedule_call/participants")

    data object ScheduleCallSettings : Routes("schedule_call/settings?ids={participantIds}") {
        /**
         * Uses the same comma-joined, unencoded id format as NewGroupSettings.
         */
        fun createRoute(participantIds: List<String>): String =
            "schedule_call/settings?ids=${participantIds.joinToString(",")}"
    }

    data object EditScheduledCall : Routes("schedule_call/edit/{chatId}") {
        fun createRoute(chatId: String): String = "schedule_call/edit/$chatId"
    }

    data object Attachments : Routes("attachments/{chatId}?peer={peerUserId}") {
        /**
         * A null peer leaves an empty value, so createRoute("c1") gives "attachments/c1?peer=".
         */
        fun createRoute(chatId: String, peerUserId: String? = null): String =
            "attachments/$chatId?peer=${peerUserId ?: ""}"
    }

    data object AddParticipants : Routes("group/{chatId}/add_participants") {
        fun createRoute(chatId: String): String = "group/$chatId/add_participants"
    }
}
