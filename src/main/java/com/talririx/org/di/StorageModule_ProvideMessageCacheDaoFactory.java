/*
 * Supplies MessageCacheDao to Dagger from the AppDatabase its provider returns, via
 * StorageModule.provideMessageCacheDao.
 */
package com.talririx.org.di;

import com.talririx.org.data.local.db.AppDatabase;
import com.talririx.org.data.local.db.MessageCacheDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for StorageModule.provideMessageCacheDao.
 */
public final class StorageModule_ProvideMessageCacheDaoFactory implements Factory<MessageCacheDao> {
  private final Provider<AppDatabase> dbProvider;

  public StorageModule_ProvideMessageCacheDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MessageCacheDao get() {
    // The provider is read on every call, so this factory holds no database of its own and creates
    // nothing until a DAO is asked for.
    return provideMessageCacheDao(dbProvider.get());
  }

  public static StorageModule_ProvideMessageCacheDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new StorageModule_ProvideMessageCacheDaoFactory(dbProvider);
  }

  public static MessageCacheDao provideMessageCacheDao(AppDatabase db) {
    // A null DAO ends in a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideMessageCacheDao(db));
  }
}
