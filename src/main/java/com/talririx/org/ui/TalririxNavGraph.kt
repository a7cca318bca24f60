/*
 * Builds the app's Compose navigation host and turns app-wide navigation events into navigation
 * calls. It also holds a helper that encodes a message as a Forward route. TalririxNavGraph reads
 * the login state from SessionViewModel to choose Home or Login as the start destination. It gets
 * the NavigationEventBus through a Hilt entry point and collects its events in a LaunchedEffect,
 * sending each one through navigateCold. The NavHost registers every route with its typed
 * arguments and hands rendering to per-screen helpers, all of which share one NavController.
 * forwardRouteFor decides whether a message's media travels as flat route parameters or as a JSON
 * gallery.
 */
package com.talririx.org.ui

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.talririx.org.core.NavigationEvent
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.ui.session.SessionViewModel
import dagger.hilt.android.EntryPointAccessors
import org.json.JSONArray
import org.json.JSONObject

/**
 * Root composable. The NavController, the session ViewModel and the event bus are remembered here
 * and shared by every destination and by the event collector below.
 */
@Composable
fun TalririxNavGraph() {
    // The controller survives recomposition. The same instance goes to every destination helper
    // and to each navigateCold call, so all navigation acts on one back stack.
    val navController = rememberNavController()
    // Obtained outside NavHost, so it is scoped to the enclosing ViewModelStoreOwner rather than
    // to a back-stack entry. The same instance reaches the Otp, Password, Home and Profile
    // screens.
    val sessionViewModel: SessionViewModel = hiltViewModel()
    // Reading this state during composition makes the function recompose when it changes. That
    // recomputes startDestination and restarts the LaunchedEffect keyed on it.
    val isLoggedIn by sessionViewModel.isLoggedIn
    // App-scoped [NavigationEventBus], resolved once through a Hilt
    // entry point rather than a ViewModel.
    val appContext = LocalContext.current
    // remember has no keys, so the entry-point lookup runs once while this composable stays in the
    // composition.
    val navigationEventBus = remember {
        // fromApplication is given the application context taken from LocalContext, not the
        // activity context.
        EntryPointAccessors.fromApplication(
            appContext.applicationContext,
            NavGraphEntryPoint::class.java,
        ).navigationEventBus()
    }

    // Example: with no session, isLoggedIn is false and the host starts at Routes.Login.route;
    // once it becomes true, recomposition passes Routes.Home.route instead.
    val startDestination = if (isLoggedIn) Routes.Home.route else Routes.Login.route

    // Navigation-event collector. Keyed on `navController` and
    // `isLoggedIn` so it relaunches whenever the session state flips.
    LaunchedEffect(navController, isLoggedIn) {
        // collect suspends for as long as the effect lives. When the keys change, the old
        // collection is cancelled and a new one starts. Inside the lambda, isLoggedIn is read
        // through its delegate when each event is handled, so forceLogin reflects the state at
        // that moment.
        navigationEventBus.events.collect { event ->
            when (event) {
                is NavigationEvent.OpenChat -> {
                    // Each event field maps one-to-one onto DeepLinkDestination.Chat. forceLogin
                    // is true only when there is no session at the time the event is handled.
                    com.talririx.org.ui.deeplink.navigateCold(
                        navController = navController,
                        destination = com.talririx.org.ui.deeplink.DeepLinkDestination.Chat(event.chatId, event.chatTitle, event.chatAvatar, event.peerUserId),
                        forceLogin = !isLoggedIn,
                    )
                }
                is NavigationEvent.OpenOtpVerify -> {
                    // Only the email carried by the event goes into the Otp destination.
                    com.talririx.org.ui.deeplink.navigateCold(
                        navController = navController,
                        destination = com.talririx.org.ui.deeplink.DeepLinkDestination.Otp(email = event.email),
                        forceLogin = !isLoggedIn,
                    )
                }
                is NavigationEvent.OpenForward -> {
                    // All nine Forward fields are copied unchanged. galleryJson stays a raw JSON
                    // string here and is not parsed.
                    com.talririx.org.ui.deeplink.navigateCold(
                        navController = navController,
                        destination = com.talririx.org.ui.deeplink.DeepLinkDestination.Forward(
                            messageId = event.messageId,
                            text = event.text,
                            originalChatId = event.originalChatId,
                            mediaUrl = event.mediaUrl,
                            mediaType = event.mediaType,
                            mediaEncrypted = event.mediaEncrypted,
                            mediaMime = event.mediaMime,
                            mediaName = event.mediaName,
                            galleryJson = event.galleryJson,
                        ),
                        forceLogin = !isLoggedIn,
                    )
                }
            }
            // Handled with a session: cleared, so a later login does not replay it.
            if (isLoggedIn) navigationEventBus.reset()
        }
    }

    // On push, the new screen slides in from a full width to the right while the old one moves
    // left by a third of its width. On pop, this is reversed and a 300 ms fade is added. Example:
    // at a width of 1080 px, the exiting screen ends at -360 px.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        enterTransition = {
            slideInHorizontally(
                animationSpec = tween(300),
                initialOffsetX = { it }
            )
        },
        exitTransition = {
            slideOutHorizontally(
                animationSpec = tween(300),
                targetOffsetX = { -it / 3 }
            )
        },
        popEnterTransition = {
            slideInHorizontally(
                animationSpec = tween(300),
                initialOffsetX = { -it / 3 }
            ) + fadeIn(animationSpec = tween(300))
        },
        popExitTransition = {
            slideOutHorizontally(
                animationSpec = tween(300),
                targetOffsetX = { it }
            ) + fadeOut(animationSpec = tween(300))
        }
    ) {
        // ── Auth Flow ────────────────────────────────────────────────────
        composable(Routes.Login.route) {
            // A new LoginDestination wraps the controller each time this entry composes, and its
            // invoke runs with the back-stack entry.
            with(LoginDestination(navController)) { invoke(it) }
        }
        // The email argument has no default, so navigating to this route needs a value for it.
        composable(
            route = Routes.Otp.route,
            arguments = listOf(navArgument("email") { type = NavType.StringType })
        ) {
            // OtpDestination is an extension on the back-stack entry. It receives the shared
            // session ViewModel so it can act on the session.
            it.OtpDestination(navController, sessionViewModel)
        }
        composable(
            route = Routes.Password.route,
            arguments = listOf(navArgument("email") { type = NavType.StringType })
        ) {
            // The helper returns a callable that takes the animated scope and the entry. The same
            // pattern repeats for most routes below.
            PasswordDestination(sessionViewModel, navController)(this, it)
        }

        // ── Home ─────────────────────────────────────────────────────────
        composable(Routes.Home.route) {
            // Home receives the animated scope and the entry as plain parameters, along with the
            // shared session ViewModel.
            ChatListRouteContent(navController, this, it, sessionViewModel)
        }

        // ── Profile ──────────────────────────────────────────────────────
        composable(Routes.Profile.route) {
            ProfileRoute(navController, sessionViewModel)(this, it)
        }

        // ── Privacy (nested) ─────────────────────────────────────────────
        navigation(
            startDestination = Routes.Privacy.route,
            route = "privacy_graph"
        ) {
            // As the nested graph's start destination, this is where navigating to "privacy_graph"
            // lands.
            composable(Routes.Privacy.route) {
                PrivacyRouteContent(navController)(this, it)
            }
            // field is required, so each option screen is opened with the privacy field it edits.
            composable(
                route = Routes.PrivacyOption.route,
                arguments = listOf(navArgument("field") { type = NavType.StringType })
            ) {
                PrivacyOptionRouteContent(navController)(this, it)
            }
        }

        // ── Notifications ────────────────────────────────────────────────
        composable(Routes.Notifications.route) {
            NotificationsRouteContent(navController)(this, it)
        }

        // ── Sessions ─────────────────────────────────────────────────────
        composable(Routes.Sessions.route) {
            with(SessionsDestination(navController)) { invoke(it) }
        }

        // ── Appearance ───────────────────────────────────────────────────
        composable(Routes.Appearance.route) {
            with(AppearanceDestination(navController)) { invoke(it) }
        }

        // ── Language ─────────────────────────────────────────────────────
        composable(Routes.Language.route) {
            with(LanguageDestination(navController)) { invoke(it) }
        }

        // ── About ────────────────────────────────────────────────────────
        composable(Routes.About.route) {
            // About also receives the application context captured at the top of this composable.
            with(AboutDestination(navController, appContext)) { invoke(it) }
        }

        // ── Data & Storage ───────────────────────────────────────────────
        composable(Routes.DataStorage.route) {
            with(DataStorageDestination(navController)) { invoke(it) }
        }

        // ── Blocked Users ────────────────────────────────────────────────
        composable(Routes.BlockedUsers.route) {
            with(BlockedUsersDestination(navController)) { invoke(it) }
        }

        // ── Cloud Password (2-step verification) ─────────────────────────
        composable(Routes.CloudPassword.route) {
            with(CloudPasswordDestination(navController)) { invoke(it) }
        }

        // ── New Chat ─────────────────────────────────────────────────────
        composable(Routes.NewChat.route) {
            NewChatDestination(navController)(this, it)
        }

        // ── New Group ────────────────────────────────────────────────────
        composable(Routes.NewGroupParticipants.route) {
            NewGroupParticipantsDestination(navController)(this, it)
        }
        // Because participantIds has a default, the destination reads an empty string when none is
        // supplied.
        composable(
            route = Routes.NewGroupSettings.route,
            arguments = listOf(
                navArgument("participantIds") {
                    type = NavType.StringType
                    // An empty string, not null, stands for "no participants passed" here.
                    defaultValue = ""
                }
            )
        ) {
            NewGroupSettingsDestination(navController)(this, it)
        }

        // ── Schedule Group Call ──────────────────────────────────────────
        composable(Routes.ScheduleCallParticipants.route) {
            ScheduleCallParticipantsDestination(navController)(this, it)
        }
        // Uses the same optional participantIds pattern as the group settings route, with an
        // empty-string default.
        composable(
            route = Routes.ScheduleCallSettings.route,
            arguments = listOf(
                navArgument("participantIds") {
                    type = NavType.StringType
                    defaultValue = ""
                }
            )
        ) {
            ScheduleCallSettingsDestination(navController)(this, it)
        }

        // ── Update scheduled call ────────────────────────────────────────
        composable(
            route = Routes.EditScheduledCall.route,
            arguments = listOf(
                navArgument("chatId") { type = NavType.StringType }
            )
        ) {
            // chatId has no default, so this route needs the id of the chat whose scheduled call
            // is being edited.
            EditScheduledCallDestination(navController)(this, it)
        }

        // ── Chat Folders ─────────────────────────────────────────────────
        composable(Routes.Folders.route) {
            FoldersDestination(navController)(this, it)
        }
        composable(
            route = Routes.FolderItems.route,
            arguments = listOf(navArgument("folderId") { type = NavType.StringType })
        ) {
            // Like the Otp and Chat screens, this one is an extension on the back-stack entry. It
            // reads folderId from the entry's arguments.
            it.FolderItemsDestination(navController)
        }

        // ── Chat ─────────────────────────────────────────────────────────
        composable(
            route = Routes.Chat.route,
            arguments = listOf(
                navArgument("chatId") { type = NavType.StringType },
                navArgument("chatTitle") { type = NavType.StringType; defaultValue = "" },
                navArgument("chatAvatar") { type = NavType.StringType; defaultValue = ""; nullable = true },
                navArgument("peerUserId") { type = NavType.StringType; defaultValue = ""; nullable = true },
                // Optional message id to open the chat at; empty by
                // default.
                navArgument("highlightMessageId") { type = NavType.StringType; defaultValue = ""; nullable = true },
            )
        ) {
            // chatId is required. chatAvatar, peerUserId and highlightMessageId are nullable with
            // an empty default, so the destination may see null or an empty string for each.
            it.ChatDestination(navController)
        }

        // ── Forward (chat picker) ────────────────────────────────────────
        composable(
            route = Routes.Forward.route,
            arguments = listOf(
                navArgument("messageId") { type = NavType.StringType },
                navArgument("text") { type = NavType.StringType; defaultValue = "" },
                // Conversation the forwarded message came from.
                navArgument("originalChatId") { type = NavType.StringType; defaultValue = ""; nullable = true },
                // Optional media. Empty unless the message carried a
                // single encrypted attachment.
                navArgument("mediaUrl") { type = NavType.StringType; defaultValue = ""; nullable = true },
                navArgument("mediaType") { type = NavType.StringType; defaultValue = ""; nullable = true },
                navArgument("mediaEncrypted") { type = NavType.BoolType; defaultValue = false },
                navArgument("mediaMime") { type = NavType.StringType; defaultValue = ""; nullable = true },
                navArgument("mediaName") { type = NavType.StringType; defaultValue = ""; nullable = true },
                // JSON gallery of a multi-file message ([{u,m,n,e}]).
                navArgument("gallery") { type = NavType.StringType; defaultValue = ""; nullable = true },
            )
        ) {
            // These arguments match what forwardRouteFor feeds into Routes.Forward.createRoute.
            // mediaEncrypted is the only Boolean and defaults to false.
            it.ForwardDestination(navController)
        }

        // ── Contact Profile ──────────────────────────────────────────────
        composable(
            route = Routes.ContactProfile.route,
            arguments = listOf(
                navArgument("userId") { type = NavType.StringType },
                navArgument("fromChat") { type = NavType.BoolType; defaultValue = true },
                // Optional chatId; empty when opened outside a chat.
                navArgument("chatId") { type = NavType.StringType; defaultValue = "" },
            )
        ) {
            // fromChat defaults to true, so an opener that omits it is treated as coming from a
            // chat.
            ContactProfileDestination(navController)(this, it)
        }

        // ── Add Contact ──────────────────────────────────────────────────
        composable(
            route = Routes.AddContact.route,
            arguments = listOf(
                navArgument("userId") { type = NavType.StringType },
                navArgument("name") { type = NavType.StringType; defaultValue = "" },
                navArgument("username") { type = NavType.StringType; defaultValue = ""; nullable = true },
                navArgument("avatar") { type = NavType.StringType; defaultValue = ""; nullable = true },
            )
        ) {
            // userId is required. name defaults to an empty string, while username and avatar may
            // also be null.
            AddContactDestination(navController)(this, it)
        }

        // ── Community ────────────────────────────────────────────────────
        composable(
            route = Routes.Community.route,
            arguments = listOf(
                navArgument("communityId") { type = NavType.StringType },
                navArgument("communityName") { type = NavType.StringType; defaultValue = "" },
                navArgument("communityAvatar") { type = NavType.StringType; defaultValue = "" }
            )
        ) {
            // Community takes a required id. Name and avatar default to empty strings and are not
            // nullable.
            CommunityRouteContent(navController, this, it)
        }

        // ── Community Channel (detail) ───────────────────────────────────
        composable(
            route = Routes.CommunityChannel.route,
            arguments = listOf(
                navArgument("communityId") { type = NavType.StringType },
                navArgument("channelId") { type = NavType.StringType },
                navArgument("channelName") { type = NavType.StringType; defaultValue = "" }
            )
        ) {
            // Both the community id and the channel id are required. channelName is optional.
            ChannelChatRouteContent(navController, this, it)
        }

        // ── Invite to Community ──────────────────────────────────────────
        composable(
            route = Routes.InviteToCommunity.route,
            arguments = listOf(
                navArgument("communityId") { type = NavType.StringType },
                navArgument("communityName") { type = NavType.StringType; defaultValue = "" },
                navArgument("communityAvatar") { type = NavType.StringType; defaultValue = "" },
                navArgument("inviteCode") { type = NavType.StringType; defaultValue = "" },
            )
        ) {
            // inviteCode defaults to an empty string, so the screen can open without a ready-made
            // code.
            InviteToCommunityRoute(navController)(this, it)
        }

        // ── Shared media digest ──────────────────────────────────────────
        composable(
            route = Routes.Attachments.route,
            arguments = listOf(
                navArgument("chatId") { type = NavType.StringType },
                // Empty when the opener couldn't resolve the peer.
                navArgument("peerUserId") { type = NavType.StringType; defaultValue = "" }
            )
        ) {
            // chatId is required. peerUserId falls back to an empty string.
            AttachmentsRoute(navController)(this, it)
        }

        // Group detail.
        composable(
            route = Routes.GroupProfile.route,
            arguments = listOf(
                navArgument("chatId") { type = NavType.StringType },
            )
        ) {
            GroupProfileRoute(navController)(this, it)
        }

        // Adds people to an existing group.
        composable(
            route = Routes.AddParticipants.route,
            arguments = listOf(
                navArgument("chatId") { type = NavType.StringType },
            )
        ) {
            // chatId identifies the existing group that new participants are added to.
            AddParticipantsRoute(navController)(this, it)
        }

    }
}

/**
 * Builds the Forward route for a message. A single encrypted image, video or file travels as flat
 * media arguments. Two or more files travel as a JSON gallery. Anything else forwards only the id
 * and the text.
 */
internal fun forwardRouteFor(message: MessageDto, plainText: String): String {
    val mf = message.mediaFiles
    // Non-null only when the list holds exactly one file. It is null for an empty list or for two
    // or more files.
    val single = mf.singleOrNull()
    // The message's own media object takes precedence. The single file is used only when media is
    // null or has no url.
    val mediaUrl = message.media?.url ?: single?.url
    // Within each source, originalMimeType is preferred and mimeType is the fallback.
    val mediaMime = message.media?.let { it.originalMimeType ?: it.mimeType }
        ?: single?.let { it.originalMimeType ?: it.mimeType }
    // Fallback order: the media filename, then the single file's originalName, then its filename.
    val mediaName = message.media?.filename ?: single?.originalName ?: single?.filename
    // Defaults to false when neither source states encryption, and an unencrypted message is never
    // flat.
    val mediaEncrypted = message.media?.encrypted ?: single?.encrypted ?: false
    // Single encrypted image/video/file: flat params. Multi-file gallery:
    // JSON on the `gallery` arg.
    val isFlat = mf.size <= 1 && mediaEncrypted &&
        message.type in setOf("image", "video", "file")
    // A gallery is built only for two or more files. Since isFlat needs at most one file, the two
    // modes cannot both hold.
    val galleryJson = if (mf.size > 1) {
        JSONArray().apply {
            // Each file becomes one object in list order. Example: three files produce a
            // three-element array.
            mf.forEach { file ->
                put(
                    JSONObject().apply {
                        put("u", file.url)
                        // When both MIME fields are missing, the entry falls back to "image/jpeg".
                        put("m", file.originalMimeType ?: file.mimeType ?: "image/jpeg")
                        // The file name falls back to originalName, then filename, then
                        // "image.jpg".
                        put("n", file.originalName ?: file.filename ?: "image.jpg")
                        put("e", file.encrypted)
                    }
                )
            }
        }.toString()
    } else null
    // Example: an encrypted "image" message with one file and no media object gives isFlat true.
    // It passes chatId, "image", the url, true, the mime type and the name, with no gallery. The
    // same message unencrypted passes only the id and the text, with mediaEncrypted false.
    return Routes.Forward.createRoute(
        message.id,
        plainText,
        // Originating conversation, only passed along with media or a gallery.
        if (isFlat || galleryJson != null) message.chatId else null,
        if (isFlat) message.type else null,
        if (isFlat) mediaUrl else null,
        isFlat,
        if (isFlat) mediaMime else null,
        if (isFlat) mediaName else null,
        galleryJson,
    )
}
