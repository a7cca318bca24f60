/*
 * Persists the access token, refresh token and user id in a separate encrypted SharedPreferences
 * file, which is opened lazily on first access. Each property reads directly from the file and
 * writes through its own asynchronous edit, and assigning null removes the entry. saveSession
 * writes all three values in one edit. A session counts as logged in only when all three values
 * are present. If opening the file fails, it is deleted and recreated empty, which loses the
 * stored session.
 */
package com.talririx.org.data.local

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TokenStorage @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    private val prefs by lazy { createEncryptedPrefs() }

    private fun createEncryptedPrefs(): SharedPreferences = try {
        EncryptedSharedPreferences.create(
            context, PREFS_NAME, masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    } catch (e: Exception) {
        // The retry below is unguarded, so a second failure propagates from the first prefs
        // access, and the lazy initializer runs again on the next access.
        Log.w("Talririx", "⚠️ EncryptedPrefs corrupted, recreating: ${e.message}")
        try { context.deleteSharedPreferences(PREFS_NAME) } catch (ex: Exception) {
            Log.e("Talririx", "⚠️ Failed to delete corrupted prefs: ${ex.message}")
        }
        EncryptedSharedPreferences.create(
            context, PREFS_NAME, masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    var accessToken: String?
        get() = prefs.getString(KEY_ACCESS_TOKEN, null)
        set(value) = prefs.edit().apply {
            // Removing the entry on null makes the getter return null afterwards, and isLoggedIn
            // relies on that.
            if (value == null) remove(KEY_ACCESS_TOKEN) else putString(KEY_ACCESS_TOKEN, value)
        }.apply()

    var refreshToken: String?
        get() = prefs.getString(KEY_REFRESH_TOKEN, null)
        set(value) = prefs.edit().apply {
            if (value == null) remove(KEY_REFRESH_TOKEN) else putString(KEY_REFRESH_TOKEN, value)
        }.apply()

    var userId: String?
        get() = prefs.getString(KEY_USER_ID, null)
        set(value) = prefs.edit().apply {
            if (value == null) remove(KEY_USER_ID) else putString(KEY_USER_ID, value)
        }.apply()

    /**
     * Reads the file three times; for example, a stored access token with no refresh token gives
     * false.
     */
    fun isLoggedIn(): Boolean =
        accessToken != null && refreshToken != null && userId != null

    /**
     * JvmName gives these functions JVM names that do not clash with the getters the properties
     * already generate; they return the same values as the properties.
     */
    @JvmName("readAccessToken") fun getAccessToken() = accessToken
    @JvmName("readRefreshToken") fun getRefreshToken() = refreshToken
    @JvmName("readUserId") fun getUserId() = userId

    /**
     * Removes all three entries in one asynchronous edit.
     */
    fun clear() = prefs.edit().clear().apply()

    /**
     * The three values go through one edit and are applied together, whereas setting the
     * properties one by one issues three separate edits.
     */
    fun saveSession(accessToken: String, refreshToken: String, userId: String) {
        prefs.edit()
            .putString(KEY_ACCESS_TOKEN, accessToken)
            .putString(KEY_REFRESH_TOKEN, refreshToken)
            .putString(KEY_USER_ID, userId)
            .apply()
    }

    companion object {
        private val PREFS_NAME = "talririx_secure_tokens"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_USER_ID = "user_id"
    }
}
