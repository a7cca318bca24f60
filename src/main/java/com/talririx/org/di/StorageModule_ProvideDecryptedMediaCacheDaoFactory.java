/*
 * Resolves AppDatabase and returns its DecryptedMediaCacheDao for injection, delegating the lookup
 * to StorageModule.
 */
package com.talririx.org.di;

import com.talririx.org.data.local.db.AppDatabase;
import com.talririx.org.data.local.db.DecryptedMediaCacheDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for StorageModule.provideDecryptedMediaCacheDao.
 */
public final class StorageModule_ProvideDecryptedMediaCacheDaoFactory implements Factory<DecryptedMediaCacheDao> {
  private final Provider<AppDatabase> dbProvider;

  public StorageModule_ProvideDecryptedMediaCacheDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public DecryptedMediaCacheDao get() {
    // get reads the database provider every time and hands it to the static method, so the same
    // path serves both Dagger and direct static calls.
    return provideDecryptedMediaCacheDao(dbProvider.get());
  }

  public static StorageModule_ProvideDecryptedMediaCacheDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new StorageModule_ProvideDecryptedMediaCacheDaoFactory(dbProvider);
  }

  public static DecryptedMediaCacheDao provideDecryptedMediaCacheDao(AppDatabase db) {
    // Fails fast with a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideDecryptedMediaCacheDao(db));
  }
}
