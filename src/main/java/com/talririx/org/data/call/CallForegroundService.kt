package com.talririx.org.data.call

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.talririx.org.BuildConfig
import com.talririx.org.R
import com.talririx.org.data.fcm.CallActionReceiver

/**
 * Keeps the process alive while a call runs: a foreground service (microphone, plus camera while
 * the camera is on) with an ongoing-call notification that carries the peer's name and a hang-up
 * action. Started again with the camera flag to upgrade its type; stopped when the room is left.
 */
class CallForegroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val peerName = intent?.getStringExtra(EXTRA_PEER_NAME) ?: "Звонок"
        val withCamera = intent?.getBooleanExtra(EXTRA_WITH_CAMERA, false) ?: false
        var type = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
        if (withCamera) type = type or ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
        ServiceCompat.startForeground(this, NOTIFICATION_ID, buildNotification(peerName), type)
        return START_NOT_STICKY
    }

    private fun buildNotification(peerName: String): Notification {
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Звонки", NotificationManager.IMPORTANCE_LOW)
        )
        val hangUp = PendingIntent.getBroadcast(
            this,
            0,
            Intent(this, CallActionReceiver::class.java).setAction(CallActionReceiver.ACTION_HANG_UP),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val open = packageManager.getLaunchIntentForPackage(packageName)?.let {
            PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE)
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Идёт звонок")
            .setContentText(peerName)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setOngoing(true)
            .setContentIntent(open)
            .addAction(0, "Завершить", hangUp)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "${BuildConfig.NOTIFICATION_CHANNEL_PREFIX}_call_ongoing"
        private const val NOTIFICATION_ID = 4201
        private const val EXTRA_PEER_NAME = "peerName"
        private const val EXTRA_WITH_CAMERA = "withCamera"

        /** Repeated starts only update the notification and the service type. */
        fun start(context: Context, peerName: String, withCamera: Boolean = false) {
            val intent = Intent(context, CallForegroundService::class.java)
                .putExtra(EXTRA_PEER_NAME, peerName)
                .putExtra(EXTRA_WITH_CAMERA, withCamera)
            ContextCompat.startForegroundService(context, intent)
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, CallForegroundService::class.java))
        }
    }
}
