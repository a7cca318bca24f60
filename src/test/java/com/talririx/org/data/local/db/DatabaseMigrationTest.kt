/*
 * Builds a version-1 database file by hand, opens it through StorageModule.provideAppDatabase, and
 * then drives each repository against the result. writeVersion1 must run before the provider, so
 * the file already exists with user_version 1 and the existing recent-search row. Every repository
 * is built on DAOs from that one database instance. The checks cover data kept across the upgrade,
 * scoping by owner, deduplication, and that an encrypted message's text is stored neither as
 * ciphertext nor as plaintext.
 */
package com.talririx.org.data.local.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.talririx.org.crypto.DecryptedCacheCipher
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.api.dto.SearchUserDto
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.repository.ChatListCacheRepository
import com.talririx.org.data.repository.ContactPromptDismissalRepository
import com.talririx.org.data.repository.DecryptedCacheRepository
import com.talririx.org.data.repository.MessageListCacheRepository
import com.talririx.org.data.repository.RecentSearchRepository
import com.talririx.org.di.NetworkModule
import com.talririx.org.di.StorageModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreStandIn

/**
 * A database an early install left at version 1 (recent searches only), opened by the app's
 * database provider, which migrates it to version 4; Room then checks the schema against the
 * entities, and the repositories read and write every table.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DatabaseMigrationTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Creates the recent_searches table and one row directly through SQLiteDatabase, without Room,
     * so the file matches what schema version 1 left behind.
     */
    private fun writeVersion1() {
        // The databases directory may not exist yet in a fresh Robolectric app, and
        // openOrCreateDatabase does not create missing parent directories, so mkdirs runs first.
        val file = context.getDatabasePath("talririx.db").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(
                """
                CREATE TABLE recent_searches (
                    ownerUserId TEXT NOT NULL,
                    userId TEXT NOT NULL,
                    name TEXT NOT NULL,
                    avatar TEXT,
                    username TEXT,
                    searchedAt INTEGER NOT NULL,
                    PRIMARY KEY(ownerUserId, userId)
                )
                """.trimIndent()
            )
            // One row with a null avatar and searchedAt 1_000; later assertions expect it to
            // survive the upgrade and to sort after a search recorded now.
            db.execSQL(
                "INSERT INTO recent_searches VALUES (?, ?, ?, ?, ?, ?)",
                arrayOf("alice", "bob", "Bob", null, "bob", 1_000L),
            )
            // Sets user_version. Left at 0, the open helper would treat the file as new and take
            // its create path instead of upgrading from 1.
            db.version = 1
        }
    }

    /**
     * The seconds digit of createdAt is the id's last character, so m1 gets second 1 and m2 gets
     * second 2. Ids must end in a digit for the timestamp to stay valid.
     */
    private fun message(id: String, text: String, encrypted: Boolean) =
        MessageDto(id = id, chatId = "c1", sender = null, type = "text", text = text, encrypted = encrypted, createdAt = "2024-05-12T10:00:0${id.last()}Z")

    @Test
    fun version1DatabaseMigratesAndEveryRepositoryReadsIt() = runBlocking {
        AndroidKeyStoreStandIn.install()
        writeVersion1()
        val db = StorageModule.provideAppDatabase(context)
        val moshi = NetworkModule.provideMoshi()
        // Turned on so that cacheText below is stored; with it off, the decrypted-cache repository
        // neither writes nor reads back.
        val prefs = UserPreferences(context).apply { setCacheDecryptedContent(true) }
        val decrypted = DecryptedCacheRepository(
            context, StorageModule.provideDecryptedMessageCacheDao(db), StorageModule.provideDecryptedMediaCacheDao(db),
            DecryptedCacheCipher(), prefs,
        )

        val searches = RecentSearchRepository(StorageModule.provideRecentSearchDao(db))
        // The only row is the one writeVersion1 inserted, so the upgrade kept existing data.
        assertEquals(listOf("bob"), searches.observe("alice").first().map { it.userId })
        searches.record("alice", SearchUserDto(id = "carol", name = "Carol"))
        // The search recorded now lists ahead of the row with searchedAt 1_000, so observe returns
        // the newest first.
        assertEquals(listOf("carol", "bob"), searches.observe("alice").first().map { it.userId })

        val prompts = ContactPromptDismissalRepository(StorageModule.provideDismissedContactPromptDao(db))
        prompts.dismiss("alice", "bob")
        // Repeating the dismissal for the same owner and contact must not add a second entry.
        prompts.dismiss("alice", "bob")
        assertEquals(listOf("bob"), prompts.observe("alice").first())

        val chats = ChatListCacheRepository(StorageModule.provideChatListCacheDao(db), moshi)
        chats.replaceAll("alice", listOf(ChatDto(id = "c1", type = "private"), ChatDto(id = "g1", type = "group")))
        assertEquals(setOf("c1", "g1"), chats.getAll("alice").map { it.id }.toSet())
        // Another owner gets an empty list, because cached chats are scoped by owner id.
        assertEquals(emptyList<ChatDto>(), chats.getAll("bob"))

        // Two accounts on one device cache the same message id apart; an encrypted message is
        // stored without its text and comes back with the plaintext from the decrypted cache.
        val messages = MessageListCacheRepository(StorageModule.provideMessageCacheDao(db), moshi, decrypted)
        // The plaintext for m2 is cached before the list is read, so getRecent can give it back
        // for the encrypted entry.
        decrypted.cacheText("m2", "c1", "секрет")
        messages.upsertAll("alice", "c1", listOf(message("m1", "hi", false), message("m2", "ciphertext", true)))
        // The same message id m1 is stored under a second owner; the reads below show that neither
        // copy replaces the other.
        messages.upsertAll("bob", "c1", listOf(message("m1", "bob's copy", false)))
        assertEquals(setOf("hi", "секрет"), messages.getRecent("alice", "c1", 10).map { it.text }.toSet())
        assertEquals(listOf("bob's copy"), messages.getRecent("bob", "c1", 10).map { it.text })
        // Reads the raw json column through the open helper, underneath the repository, to see
        // exactly what was persisted for m2.
        val stored = db.openHelper.readableDatabase.query("SELECT json FROM message_cache WHERE id = 'm2'")
            .use { it.moveToFirst(); it.getString(0) }
        assertEquals(false, stored.contains("ciphertext") || stored.contains("секрет"))
        db.close()
    }
}
