/*
 * Wires the chat screen into navigation and calls. It reads the chat id from this back stack
 * entry's arguments, wraps each action in a remembered lambda, and passes them all to ChatScreen.
 * The two call actions go to a CallViewModel obtained through Hilt, and every other action
 * navigates or pops on the given controller.
 */
package com.talririx.org.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.ui.call.CallViewModel
import com.talririx.org.ui.chat.ChatScreen

@Composable
fun NavBackStackEntry.ChatDestination(navController: NavHostController) {
    val callVm = hiltViewModel<CallViewModel>()
    // A missing chatId argument becomes an empty string instead of stopping composition, and that
    // value is passed on to the contact profile route.
    val chatId = arguments?.getString("chatId").orEmpty()
    // Remembering keyed on the controller keeps the same lambda across recompositions, and the
    // trailing Unit makes it return Unit instead of popBackStack's Boolean.
    val goBack = remember(navController) { { navController.popBackStack(); Unit } }
    val goForward = remember(navController) {
        { msg: MessageDto, body: String ->
            navController.navigate(forwardRouteFor(msg, body)); Unit
        }
    }
    val goInCall = remember(callVm) {
        { cid: String, calleeId: String, calleeLabel: String, avatar: String? ->
            callVm.startOutgoing(cid, calleeId, calleeLabel, avatar)
        }
    }
    val joinScheduled = remember(callVm) {
        { cid: String, title: String, avatar: String? ->
            callVm.joinScheduledCall(cid, title, avatar)
        }
    }
    // chatId is part of the key, so the lambda is rebuilt with the new id if the argument changes.
    val onContactProfile = remember(navController, chatId) {
        { uid: String ->
            navController.navigate(Routes.ContactProfile.createRoute(uid, true, chatId))
            Unit
        }
    }
    val onGroupProfile = remember(navController) {
        { cid: String -> navController.navigate(Routes.GroupProfile.createRoute(cid)); Unit }
    }
    val openCommunity = remember(navController) {
        { cid: String -> navController.navigate(Routes.Community.createRoute(cid, "", null)); Unit }
    }
    val openAddContact = remember(navController) {
        { userId: String, name: String, extra: String? ->
            navController.navigate(Routes.AddContact.createRoute(userId, name, null, extra))
            Unit
        }
    }
    ChatScreen(
        onBack = goBack,
        onForward = goForward,
        onOutgoingCall = goInCall,
        onJoinScheduledCall = joinScheduled,
        onOpenContactProfile = onContactProfile,
        onOpenGroupProfile = onGroupProfile,
        onOpenCommunity = openCommunity,
        onOpenAddContact = openAddContact,
    )
}
