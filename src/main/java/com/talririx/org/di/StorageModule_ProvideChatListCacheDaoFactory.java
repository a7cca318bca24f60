/*
 * Supplies ChatListCacheDao to Dagger by fetching AppDatabase and asking it for the DAO through
 * StorageModule.
 */
package com.talririx.org.di;

import com.talririx.org.data.local.db.AppDatabase;
import com.talririx.org.data.local.db.ChatListCacheDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for StorageModule.provideChatListCacheDao.
 */
public final class StorageModule_ProvideChatListCacheDaoFactory implements Factory<ChatListCacheDao> {
  private final Provider<AppDatabase> dbProvider;

  public StorageModule_ProvideChatListCacheDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ChatListCacheDao get() {
    // The database is resolved on each call, not when the factory is built, so the order in which
    // the graph is constructed does not matter here.
    return provideChatListCacheDao(dbProvider.get());
  }

  public static StorageModule_ProvideChatListCacheDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new StorageModule_ProvideChatListCacheDaoFactory(dbProvider);
  }

  public static ChatListCacheDao provideChatListCacheDao(AppDatabase db) {
    // A null DAO from the module raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideChatListCacheDao(db));
  }
}
