/*
 * Provides DecryptedMessageCacheDao to Dagger: get obtains AppDatabase from its provider and
 * passes it to StorageModule.provideDecryptedMessageCacheDao.
 */
package com.talririx.org.di;

import com.talririx.org.data.local.db.AppDatabase;
import com.talririx.org.data.local.db.DecryptedMessageCacheDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for StorageModule.provideDecryptedMessageCacheDao.
 */
public final class StorageModule_ProvideDecryptedMessageCacheDaoFactory implements Factory<DecryptedMessageCacheDao> {
  /**
   * Held unresolved; the database is requested only when a DAO is requested.
   */
  private final Provider<AppDatabase> dbProvider;

  public StorageModule_ProvideDecryptedMessageCacheDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public DecryptedMessageCacheDao get() {
    return provideDecryptedMessageCacheDao(dbProvider.get());
  }

  public static StorageModule_ProvideDecryptedMessageCacheDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new StorageModule_ProvideDecryptedMessageCacheDaoFactory(dbProvider);
  }

  public static DecryptedMessageCacheDao provideDecryptedMessageCacheDao(AppDatabase db) {
    // checkNotNullFromProvides throws a NullPointerException for a null result, so callers never
    // receive a null DAO from here.
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideDecryptedMessageCacheDao(db));
  }
}
