/*
 * Gives Dagger the RecentSearchDao by reading AppDatabase from its provider and passing it to
 * StorageModule.provideRecentSearchDao.
 */
package com.talririx.org.di;

import com.talririx.org.data.local.db.AppDatabase;
import com.talririx.org.data.local.db.RecentSearchDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for StorageModule.provideRecentSearchDao.
 */
public final class StorageModule_ProvideRecentSearchDaoFactory implements Factory<RecentSearchDao> {
  private final Provider<AppDatabase> dbProvider;

  public StorageModule_ProvideRecentSearchDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public RecentSearchDao get() {
    // Resolving the database inside get defers its creation until a RecentSearchDao is first
    // needed.
    return provideRecentSearchDao(dbProvider.get());
  }

  public static StorageModule_ProvideRecentSearchDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new StorageModule_ProvideRecentSearchDaoFactory(dbProvider);
  }

  public static RecentSearchDao provideRecentSearchDao(AppDatabase db) {
    // Throws a NullPointerException if the module method returns null instead of a DAO.
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideRecentSearchDao(db));
  }
}
