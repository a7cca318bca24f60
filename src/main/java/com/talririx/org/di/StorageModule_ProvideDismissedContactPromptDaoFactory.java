/*
 * Hands out DismissedContactPromptDao by fetching AppDatabase from its provider and delegating to
 * StorageModule.provideDismissedContactPromptDao.
 */
package com.talririx.org.di;

import com.talririx.org.data.local.db.AppDatabase;
import com.talririx.org.data.local.db.DismissedContactPromptDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for StorageModule.provideDismissedContactPromptDao.
 */
public final class StorageModule_ProvideDismissedContactPromptDaoFactory implements Factory<DismissedContactPromptDao> {
  private final Provider<AppDatabase> dbProvider;

  public StorageModule_ProvideDismissedContactPromptDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public DismissedContactPromptDao get() {
    // No caching happens here: every get reads the provider and asks the database for the DAO
    // again.
    return provideDismissedContactPromptDao(dbProvider.get());
  }

  public static StorageModule_ProvideDismissedContactPromptDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new StorageModule_ProvideDismissedContactPromptDaoFactory(dbProvider);
  }

  public static DismissedContactPromptDao provideDismissedContactPromptDao(AppDatabase db) {
    // The static method can be called without a factory instance, and throws a
    // NullPointerException if the module yields null.
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideDismissedContactPromptDao(db));
  }
}
