package com.talririx.org.data.fcm

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import com.talririx.org.data.call.CallManager
import com.talririx.org.data.call.CallState

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

/**
 * Talririx Org — CallActionReceiver
 *
 * Accept / decline of an incoming-call notification and hang-up of the ongoing-call one.
 * Extras: chatId, callerId, callerName, callerAvatar, isAddToCall, isScheduledCall, notificationId.
 * CallManager runs its own scope, so every action returns at once (no goAsync).
 */
@AndroidEntryPoint
class CallActionReceiver : Hilt_CallActionReceiver() {

    /** Field injection happens in super.onReceive, so callManager is usable only after that call. */
    @Inject lateinit var callManager: CallManager

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        Log.i("Talririx", "📞 Call action: ${intent.action}")
        when (intent.action) {
            ACTION_ACCEPT -> {
                seedIncoming(intent)
                callManager.acceptIncomingCall()
            }
            ACTION_DECLINE -> {
                seedIncoming(intent)
                callManager.rejectIncomingCall()
            }
            ACTION_HANG_UP -> callManager.endCall()
        }
        if (intent.hasExtra(EXTRA_NOTIFICATION_ID)) {
            NotificationManagerCompat.from(context).cancel(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0))
        }
    }

    /**
     * After a cold start from a push the manager has no ringing call yet; the intent's extras
     * seed it the way MainActivity does for an incoming-call intent.
     */
    private fun seedIncoming(intent: Intent) {
        val chatId = intent.getStringExtra(EXTRA_CHAT_ID) ?: return
        val callerId = intent.getStringExtra(EXTRA_CALLER_ID) ?: return
        if (callManager.callState.value !is CallState.Idle) return
        callManager.onIncomingCall(
            chatId = chatId,
            callerId = callerId,
            callerName = intent.getStringExtra(EXTRA_CALLER_NAME) ?: "Звонок",
            callerAvatar = intent.getStringExtra(EXTRA_CALLER_AVATAR),
            isAddToCall = intent.getBooleanExtra(EXTRA_IS_ADD_TO_CALL, false),
            isScheduledCall = intent.getBooleanExtra(EXTRA_IS_SCHEDULED_CALL, false),
        )
    }

    companion object {
        const val ACTION_ACCEPT = "com.talririx.org.CALL_ACCEPT"
        const val ACTION_DECLINE = "com.talririx.org.CALL_DECLINE"
        const val ACTION_HANG_UP = "com.talririx.org.CALL_HANG_UP"
        const val EXTRA_CHAT_ID = "chatId"
        const val EXTRA_CALLER_ID = "callerId"
        const val EXTRA_CALLER_NAME = "callerName"
        const val EXTRA_CALLER_AVATAR = "callerAvatar"
        const val EXTRA_IS_ADD_TO_CALL = "isAddToCall"
        const val EXTRA_IS_SCHEDULED_CALL = "isScheduledCall"
        const val EXTRA_NOTIFICATION_ID = "notificationId"
    }
}
