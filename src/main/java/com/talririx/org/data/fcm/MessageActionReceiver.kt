/*
 * Handles the quick-reply and mark-as-read buttons on message notifications. onReceive reads the
 * chat id and calls goAsync, then launches a coroutine on the IO dispatcher. The coroutine
 * branches on the intent action, makes the matching API call and cancels the notification. The
 * pending result is always finished in a finally block, so the broadcast is released whether the
 * work succeeds or throws. API failures are caught per action and only logged, and the
 * notification is still dismissed afterwards.
 */
package com.talririx.org.data.fcm

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat

import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.MarkAllAsReadRequest
import com.talririx.org.data.api.dto.SendMessageRequest

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Talririx Org — MessageActionReceiver (Bildirim Aksiyonları)
 *
 * Quick reply ve mark-as-read aksiyonlarını işler.
 * Extras: chatId, notificationId
 * Reply: KEY_REPLY_TEXT ile RemoteInput text
 *
 * goAsync() ile IPC arka plan ömrünü uzatıyoruz — API çağrıları için.
 */
@AndroidEntryPoint
class MessageActionReceiver : Hilt_MessageActionReceiver() {

    @Inject lateinit var apiService: ApiService

    /**
     * SupervisorJob keeps a failed launch from cancelling the scope, so later broadcasts handled
     * by this instance can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt base class injects apiService during this call; skipping it would leave the
        // lateinit field unset and make the first API call throw.
        super.onReceive(context, intent)
        // A missing chat id returns before goAsync, so no pending result is left open.
        val chatId = intent.getStringExtra(EXTRA_CHAT_ID) ?: return
        // With no id extra this is 0, and the cancel calls below then target notification id 0.
        val notifId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)
        // The broadcast stays alive until finish is called, which lets the coroutine outlive
        // onReceive's return.
        val pendingResult = goAsync()

        scope.launch {
            try {
                when (intent.action) {
                    ACTION_REPLY -> {
                        val result = RemoteInput.getResultsFromIntent(intent)
                        val replyText = result
                            ?.getCharSequence(KEY_REPLY_TEXT)
                            ?.toString()
                        // A missing or blank reply sends nothing and leaves the notification
                        // showing.
                        if (!replyText.isNullOrBlank()) {
                            Log.i("Talririx", "🔔 Notification REPLY: chat=$chatId")
                            try {
                                // The quick reply goes out as plain text with encrypted false,
                                // not through the encrypted message path.
                                apiService.sendMessage(
                                    SendMessageRequest(
                                        chatId = chatId,
                                        type = "text",
                                        text = replyText,
                                        encrypted = false,
                                    )
                                )
                                Log.i("Talririx", "🔔 Reply sent successfully")
                            } catch (e: Exception) {
                                Log.e("Talririx", "🔔 Reply failed: ${e.message}", e)
                            }
                            // This runs after both success and a caught failure, so the
                            // notification closes either way.
                            ContextCompat.getSystemService(context, NotificationManager::class.java)?.cancel(notifId)
                        }
                    }
                    ACTION_MARK_READ -> {
                        Log.i("Talririx", "🔔 Notification MARK_READ: chat=$chatId")
                        try {
                            apiService.markAllAsRead(
                                MarkAllAsReadRequest(chatId = chatId)
                            )
                        } catch (e: Exception) {
                            Log.e("Talririx", "🔔 MarkRead failed: ${e.message}", e)
                        }
                        // The notification is dismissed even when marking as read failed.
                        ContextCompat.getSystemService(context, NotificationManager::class.java)?.cancel(notifId)
                    }
                    else -> {
                        // Any other action makes no API call and only dismisses the notification.
                        ContextCompat.getSystemService(context, NotificationManager::class.java)?.cancel(notifId)
                    }
                }
            } finally {
                pendingResult.finish()
            }
        }
    }

    companion object {
        const val EXTRA_CHAT_ID         = "chatId"
        const val EXTRA_NOTIFICATION_ID = "notificationId"
        const val KEY_REPLY_TEXT        = "reply_text"
        /**
         * The when in onReceive compares intent.action against these two strings.
         */
        val ACTION_REPLY        = "com.talririx.org.MESSAGE_REPLY"
        val ACTION_MARK_READ    = "com.talririx.org.MESSAGE_MARK_READ"
    }
}
