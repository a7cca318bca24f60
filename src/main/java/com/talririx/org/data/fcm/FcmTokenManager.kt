/*
 * Registers this device's current push token with the server, together with the device id and the
 * user's public encryption and signing keys and their fingerprint. It records the last token the
 * server accepted in a private "fcm" preferences file, and unregistration later reads that record.
 * Registration needs a logged-in session. Unregistration needs only the stored token. Both methods
 * catch and log every exception, so callers never see a failure and cannot tell whether the server
 * call worked.
 */
package com.talririx.org.data.fcm

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.talririx.org.crypto.KeyFingerprint
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.RegisterDeviceRequest
import com.talririx.org.data.api.dto.UnregisterDeviceRequest
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.repository.KeysRepository
import com.google.firebase.messaging.FirebaseMessaging

import dagger.Lazy
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.tasks.await

/**
 * Talririx Org — FcmTokenManager
 * Current FCM token'ı Talririx sunucusuna register/unregister eder.
 *
 * Token almak için: FirebaseMessaging.getInstance().token.await()
 */
@Singleton
class FcmTokenManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val apiService: ApiService,
    private val tokenStorage: TokenStorage,
    private val userPreferences: UserPreferences,
    private val keysRepository: Lazy<KeysRepository>,
) {
    /**
     * The "registered_token" entry is written only after registerDevice returns and removed only
     * after unregisterDevice returns, so it holds the last token the server confirmed.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("fcm", Context.MODE_PRIVATE)

    suspend fun registerCurrentToken() {
        // Logged-out callers return here before any Firebase or network call.
        if (!tokenStorage.isLoggedIn()) {
            Log.w("Talririx", "🔔 FCM register skipped — not logged in")
            return
        }
        try {
            // await suspends until the Firebase task completes; a failed task throws and ends up
            // in the catch below.
            val token = FirebaseMessaging.getInstance().token.await()
            Log.i("Talririx", "🔔 FCM current token: ${token.take(20)}...")

            val deviceId  = userPreferences.getOrCreateDeviceId()
            // The Lazy repository is resolved here on first use. When getMyKeys returns null,
            // identity, signKey and fp are all empty strings, and the device is still registered,
            // just without keys.
            val keys      = keysRepository.get().getMyKeys()
            val identity  = keys?.encPub ?: ""
            val signKey   = keys?.sigPub ?: ""
            val fp        = keys?.let { KeyFingerprint.compute(it.encPub, it.sigPub) } ?: ""

            apiService.registerDevice(
                RegisterDeviceRequest(
                    fcmToken          = token,
                    platform          = "android",
                    deviceId          = deviceId,
                    encPublicKey      = identity,
                    sigPublicKey      = signKey,
                    keyFingerprint    = fp,
                )
            )
            // This line is reached only if registerDevice did not throw; a failed call keeps
            // whatever token was stored before.
            prefs.edit().putString("registered_token", token).apply()
            Log.i("Talririx", "🔔 FCM token registered on server")
        } catch (e: Exception) {
            Log.e("Talririx", "🔔 FCM register failed: ${e.message}", e)
        }
    }

    suspend fun unregisterCurrentToken() {
        // With no recorded token this returns without a network call; unlike register, it does not
        // check login.
        val token = prefs.getString("registered_token", null) ?: return
        try {
            apiService.unregisterDevice(
                UnregisterDeviceRequest(fcmToken = token)
            )
            // The entry is kept when the call throws, so a later call retries the same token.
            prefs.edit().remove("registered_token").apply()
            Log.i("Talririx", "🔔 FCM token unregistered from server")
        } catch (e: Exception) {
            Log.e("Talririx", "🔔 FCM unregister failed: ${e.message}", e)
        }
    }
}
