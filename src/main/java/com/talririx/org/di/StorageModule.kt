/*
 * Provides one Room database per process and exposes each of its DAOs for injection. Every DAO
 * provider takes the singleton AppDatabase, so all DAOs work on the same database file.
 */
package com.talririx.org.di

import android.content.Context
import androidx.room.Room
import com.talririx.org.data.local.db.AppDatabase
import com.talririx.org.data.local.db.ChatListCacheDao
import com.talririx.org.data.local.db.DecryptedMediaCacheDao
import com.talririx.org.data.local.db.DecryptedMessageCacheDao
import com.talririx.org.data.local.db.DismissedContactPromptDao
import com.talririx.org.data.local.db.MIGRATION_1_2
import com.talririx.org.data.local.db.MIGRATION_2_3
import com.talririx.org.data.local.db.MIGRATION_3_4
import com.talririx.org.data.local.db.MessageCacheDao
import com.talririx.org.data.local.db.RecentSearchDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object StorageModule {

    /**
     * Room chains the given migrations from the file's version to the current one, e.g. a move
     * from 2 to 4 runs MIGRATION_2_3 then MIGRATION_3_4. A jump no chain covers makes the open
     * fail with an IllegalStateException, since no destructive fallback is set; the file is opened
     * lazily, on first use.
     */
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "talririx.db")
            .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
            .build()

    /**
     * DAO providers carry no scope, so each injection asks the singleton database for the DAO
     * again.
     */
    @Provides
    fun provideRecentSearchDao(db: AppDatabase): RecentSearchDao = db.recentSearchDao()

    @Provides
    fun provideChatListCacheDao(db: AppDatabase): ChatListCacheDao = db.chatListCacheDao()

    @Provides
    fun provideDecryptedMessageCacheDao(db: AppDatabase): DecryptedMessageCacheDao = db.decryptedMessageCacheDao()

    @Provides
    fun provideDecryptedMediaCacheDao(db: AppDatabase): DecryptedMediaCacheDao = db.decryptedMediaCacheDao()

    @Provides
    fun provideMessageCacheDao(db: AppDatabase): MessageCacheDao = db.messageCacheDao()

    @Provides
    fun provideDismissedContactPromptDao(db: AppDatabase): DismissedContactPromptDao = db.dismissedContactPromptDao()
}
