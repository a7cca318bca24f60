/*
 * Stores text and media through DecryptedCacheRepository and checks three things: they read back
 * intact while the stored bytes differ from the plaintext, forgetMessage removes both, and the
 * cacheDecryptedContent preference gates both writes and reads. Every step shares one database and
 * the app's files directory.
 */
package com.talririx.org.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.talririx.org.crypto.DecryptedCacheCipher
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.di.StorageModule
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DecryptedCacheRepositoryTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun decryptedTextAndMediaComeBackAndOnlyCiphertextIsStored() = runBlocking {
        AndroidKeyStoreStandIn.install()
        val db = StorageModule.provideAppDatabase(context)
        val prefs = UserPreferences(context).apply { setCacheDecryptedContent(true) }
        val messageDao = StorageModule.provideDecryptedMessageCacheDao(db)
        val cache = DecryptedCacheRepository(
            context, messageDao, StorageModule.provideDecryptedMediaCacheDao(db), DecryptedCacheCipher(), prefs,
        )
        // 4096 bytes cycling 0..250, so the content is not uniform and an accidental match with
        // the stored file is unlikely.
        val photo = ByteArray(4096) { (it % 251).toByte() }

        cache.cacheText("m1", "c1", "секрет")
        cache.cacheMediaBytes("https://media/1", null, "image/jpeg", photo)

        assertEquals("секрет", cache.getCachedText("m1"))
        assertArrayEquals(photo, cache.getCachedMediaPlainBytes("https://media/1"))
        // Reads the row through the DAO and decodes cipherText as UTF-8 to check that the
        // plaintext does not appear in it.
        assertFalse(String(messageDao.get("m1")!!.cipherText, Charsets.UTF_8).contains("секрет"))
        // single() requires the media directory to hold exactly one file, the entry just cached.
        val onDisk = File(context.filesDir, "decrypted_media_cache").listFiles()!!.single().readBytes()
        assertFalse(onDisk.contentEquals(photo))

        cache.forgetMessage("m1", listOf("https://media/1"))
        assertNull(cache.getCachedText("m1"))
        assertNull(cache.getCachedMediaPlainBytes("https://media/1"))

        // Switched off: nothing is written and nothing is read back.
        cache.cacheText("m2", "c1", "ещё")
        prefs.setCacheDecryptedContent(false)
        cache.cacheText("m3", "c1", "не сохранять")
        assertNull(cache.getCachedText("m2"))
        prefs.setCacheDecryptedContent(true)
        // m2 was cached before the switch was turned off, so getting it back now shows that
        // turning it off hides entries without deleting them.
        assertEquals("ещё", cache.getCachedText("m2"))
        assertNull(cache.getCachedText("m3"))
        db.close()
    }
}
