/*
 * Keeps four key strings per user id in one encrypted SharedPreferences file, which is opened
 * lazily on first access. Each entry name joins the user id and a fixed suffix with an underscore,
 * so a single file holds the keys of many users. saveKeys writes all four entries in one
 * asynchronous edit, and loadKeys returns them only when all four are present. If opening the file
 * throws, the file is deleted and opened again empty, which drops every stored key.
 */
package com.talririx.org.data.local

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.talririx.org.crypto.StoredKeys
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Armazena todas as chaves privadas do Talririx de forma segura para todas as contas diferentes.
 */
@Singleton
class PrivateKeyStorage @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Built when the singleton is constructed, while prefs waits until its first use.
     */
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
        // Any exception from the first create leads here; the second create is not guarded, so a
        // repeat failure propagates out of the lazy initializer and the next prefs access tries
        // again.
        Log.w("Talririx", "⚠️ E2E keys storage corrupted, recreating: ${e::class.simpleName}")
        try { context.deleteSharedPreferences(PREFS_NAME) } catch (ex: Exception) {
            Log.e("Talririx", "⚠️ Failed to delete corrupted E2E prefs: ${ex.message}")
        }
        EncryptedSharedPreferences.create(
            context, PREFS_NAME, masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /** Salva as chaves de um userId específico */
    fun saveKeys(userId: String, keys: StoredKeys) {
        prefs.edit()
            .putString(keyOf(userId, K_ENC_PRIV), keys.encPriv)
            .putString(keyOf(userId, K_ENC_PUB),  keys.encPub)
            .putString(keyOf(userId, K_SIG_PRIV), keys.sigPriv)
            .putString(keyOf(userId, K_SIG_PUB),  keys.sigPub)
            .apply()
    }

    /** Carrega as chaves de um userId. Retorna null se alguma não existir. */
    fun loadKeys(userId: String): StoredKeys? {
        // Returns at the first missing entry, so a partial set, such as only enc_priv and enc_pub,
        // yields null rather than an incomplete StoredKeys.
        val encPriv = prefs.getString(keyOf(userId, K_ENC_PRIV), null) ?: return null
        val encPub  = prefs.getString(keyOf(userId, K_ENC_PUB),  null) ?: return null
        val sigPriv = prefs.getString(keyOf(userId, K_SIG_PRIV), null) ?: return null
        val sigPub  = prefs.getString(keyOf(userId, K_SIG_PUB),  null) ?: return null
        return StoredKeys(encPriv, encPub, sigPriv, sigPub)
    }

    /**
     * Checks only the encryption private key, so this can be true while loadKeys returns null if
     * another of the four entries is absent.
     */
    fun hasKeys(userId: String): Boolean = prefs.contains(keyOf(userId, K_ENC_PRIV))

    /**
     * Wipes the keys of every user id, because they all share this file.
     */
    fun clearAll() = prefs.edit().clear().apply()

    /**
     * For example, user "abc" with K_SIG_PUB gives "abc_sig_pub".
     */
    private fun keyOf(userId: String, suffix: String) = "${userId}_$suffix"

    companion object {
        private val PREFS_NAME  = "talririx_e2e_keys"
        private const val K_ENC_PRIV  = "enc_priv"
        private const val K_ENC_PUB   = "enc_pub"
        private const val K_SIG_PRIV  = "sig_priv"
        private const val K_SIG_PUB   = "sig_pub"
    }
}
