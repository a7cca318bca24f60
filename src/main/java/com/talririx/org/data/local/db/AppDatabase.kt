/*
 * Declares the Room database over six cache tables at schema version 4, with one DAO accessor per
 * table. It also defines the migrations that bring an older on-disk schema up to date. Each
 * migration only creates tables and indexes with IF NOT EXISTS, so existing rows are left alone
 * and a table that already exists is skipped. Room applies the migrations in sequence, so a
 * version 1 file passes through 1 to 2, 2 to 3 and 3 to 4, but only if they are added to the
 * database builder.
 */
package com.talririx.org.data.local.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * With exportSchema false, no schema file is written, so the SQL in the migrations must match the
 * entity classes by hand; after migrating, Room checks tables, keys and indexes and throws if they
 * differ.
 */
@Database(
    entities = [
        RecentSearchEntity::class,
        DismissedContactPromptEntity::class,
        DecryptedMessageCacheEntity::class,
        DecryptedMediaCacheEntity::class,
        MessageCacheEntity::class,
        ChatListCacheEntity::class,
    ],
    version = 4,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun recentSearchDao(): RecentSearchDao
    abstract fun dismissedContactPromptDao(): DismissedContactPromptDao
    abstract fun decryptedMessageCacheDao(): DecryptedMessageCacheDao
    abstract fun decryptedMediaCacheDao(): DecryptedMediaCacheDao
    abstract fun messageCacheDao(): MessageCacheDao
    abstract fun chatListCacheDao(): ChatListCacheDao
}

/**
 * The composite key allows each owner and peer pair at most one row.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS dismissed_contact_prompts (
                ownerUserId TEXT NOT NULL,
                peerUserId TEXT NOT NULL,
                PRIMARY KEY(ownerUserId, peerUserId)
            )
        """.trimIndent())
    }
}

val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS decrypted_message_cache (
                messageId TEXT NOT NULL,
                chatId TEXT NOT NULL,
                cipherText BLOB NOT NULL,
                iv BLOB NOT NULL,
                cachedAt INTEGER NOT NULL,
                PRIMARY KEY(messageId)
            )
        """.trimIndent())
        // chatId is the only nullable column in this table, and mediaKey alone forms the key.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS decrypted_media_cache (
                mediaKey TEXT NOT NULL,
                chatId TEXT,
                fileName TEXT NOT NULL,
                iv BLOB NOT NULL,
                mimeType TEXT NOT NULL,
                cachedAt INTEGER NOT NULL,
                PRIMARY KEY(mediaKey)
            )
        """.trimIndent())
        // The index name follows Room's index_table_column form, which the post-migration check
        // compares against.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_decrypted_media_cache_chatId ON decrypted_media_cache (chatId)")
    }
}

val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS message_cache (
                ownerUserId TEXT NOT NULL,
                id TEXT NOT NULL,
                chatId TEXT NOT NULL,
                json TEXT NOT NULL,
                cachedAt INTEGER NOT NULL,
                PRIMARY KEY(ownerUserId, id)
            )
        """.trimIndent())
        // ownerUserId comes first, so queries that filter only by owner can use this index too.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_message_cache_ownerUserId_chatId ON message_cache (ownerUserId, chatId)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_message_cache_ownerUserId_id ON message_cache (ownerUserId, id)")
        // No extra index is created here, because the composite primary key already leads with
        // ownerUserId.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS chat_list_cache (
                ownerUserId TEXT NOT NULL,
                id TEXT NOT NULL,
                json TEXT NOT NULL,
                cachedAt INTEGER NOT NULL,
                PRIMARY KEY(ownerUserId, id)
            )
        """.trimIndent())
    }
}
