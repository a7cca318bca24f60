/*
 * Keeps user settings, a device id and a traffic counter in one Preferences DataStore. Each
 * setting is read as a Flow that fills in a default for a missing key, and is written through a
 * suspend setter. Every Flow maps the same shared data stream, so it can emit again after an edit
 * to any key. recordTrafficSample turns raw counter readings into running totals. clearAll wipes
 * every key.
 */
package com.talririx.org.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** Одно хранилище настроек на процесс (DataStore требует единственный экземпляр на файл). */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

@Singleton
class UserPreferences @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private val KEY_LAST_EMAIL = stringPreferencesKey("last_email")
        private val KEY_DEVICE_ID = stringPreferencesKey("device_id")
        private val KEY_THEME = stringPreferencesKey("theme")
        private val KEY_CACHE_DECRYPTED_CONTENT = booleanPreferencesKey("cache_decrypted_content")
        private val KEY_TRAFFIC_LAST_RX = longPreferencesKey("traffic_last_rx")
        private val KEY_TRAFFIC_LAST_TX = longPreferencesKey("traffic_last_tx")
        private val KEY_TRAFFIC_ACCUM_RX = longPreferencesKey("traffic_accum_rx")
        private val KEY_TRAFFIC_ACCUM_TX = longPreferencesKey("traffic_accum_tx")
        private val KEY_SNOOZED_UPDATE_VERSION_CODE = intPreferencesKey("snoozed_update_version_code")

        const val THEME_SYSTEM = "system"
        const val THEME_LIGHT = "light"
        const val THEME_DARK = "dark"
    }

    val lastEmail: Flow<String?> = context.dataStore.data
        .map { it[KEY_LAST_EMAIL] }

    // Emits an empty string until getOrCreateDeviceId has stored an id.
    val deviceId: Flow<String> = context.dataStore.data
        .map { it[KEY_DEVICE_ID] ?: "" }

    val theme: Flow<String> = context.dataStore.data
        .map { it[KEY_THEME] ?: THEME_SYSTEM }

    // Missing key means true, so caching is on until it is turned off.
    val cacheDecryptedContent: Flow<Boolean> = context.dataStore.data
        .map { it[KEY_CACHE_DECRYPTED_CONTENT] ?: true }

    val trafficAccumRx: Flow<Long> = context.dataStore.data
        .map { it[KEY_TRAFFIC_ACCUM_RX] ?: 0L }

    val trafficAccumTx: Flow<Long> = context.dataStore.data
        .map { it[KEY_TRAFFIC_ACCUM_TX] ?: 0L }

    val snoozedUpdateVersionCode: Flow<Int> = context.dataStore.data
        .map { it[KEY_SNOOZED_UPDATE_VERSION_CODE] ?: 0 }

    suspend fun setLastEmail(email: String) {
        context.dataStore.edit { it[KEY_LAST_EMAIL] = email }
    }

    suspend fun clearLastEmail() {
        context.dataStore.edit { it.remove(KEY_LAST_EMAIL) }
    }

    suspend fun getOrCreateDeviceId(): String {
        // Returns the stored id, or generates and persists a new random one.
        val existing = context.dataStore.data.first()[KEY_DEVICE_ID]
        // A stored id is returned unchanged; a new one is made only when the key is absent.
        if (existing != null) return existing
        val newId = UUID.randomUUID().toString()
        context.dataStore.edit { it[KEY_DEVICE_ID] = newId }
        return newId
    }

    suspend fun setTheme(theme: String) {
        context.dataStore.edit { it[KEY_THEME] = theme }
    }

    suspend fun setCacheDecryptedContent(enabled: Boolean) {
        context.dataStore.edit { it[KEY_CACHE_DECRYPTED_CONTENT] = enabled }
    }

    suspend fun recordTrafficSample(rawRx: Long, rawTx: Long) {
        // A negative reading is dropped whole, leaving both baselines and totals as they were.
        if (rawRx < 0 || rawTx < 0) return
        // Reading the old values and writing the new ones in one edit makes each sample a single
        // transaction.
        context.dataStore.edit { prefs ->
            val lastRx = prefs[KEY_TRAFFIC_LAST_RX] ?: 0L
            val lastTx = prefs[KEY_TRAFFIC_LAST_TX] ?: 0L
            val accumRx = prefs[KEY_TRAFFIC_ACCUM_RX] ?: 0L
            val accumTx = prefs[KEY_TRAFFIC_ACCUM_TX] ?: 0L
            // A raw value below the last one is taken as a counter reset, so the whole new value
            // counts. Example: last 1000, raw 1500 gives 500; last 1000, raw 300 gives 300. On the
            // first sample the last value is 0, so the full raw value is added.
            val deltaRx = if (rawRx >= lastRx) rawRx - lastRx else rawRx
            val deltaTx = if (rawTx >= lastTx) rawTx - lastTx else rawTx
            prefs[KEY_TRAFFIC_ACCUM_RX] = accumRx + deltaRx
            prefs[KEY_TRAFFIC_ACCUM_TX] = accumTx + deltaTx
            // The raw reading becomes the baseline that the next sample's delta is measured from.
            prefs[KEY_TRAFFIC_LAST_RX] = rawRx
            prefs[KEY_TRAFFIC_LAST_TX] = rawTx
        }
    }

    suspend fun setSnoozedUpdateVersionCode(versionCode: Int) {
        context.dataStore.edit { it[KEY_SNOOZED_UPDATE_VERSION_CODE] = versionCode }
    }

    // Also removes the device id and the traffic baselines, so the next sample counts its full raw
    // values.
    suspend fun clearAll() {
        context.dataStore.edit { it.clear() }
    }
}
