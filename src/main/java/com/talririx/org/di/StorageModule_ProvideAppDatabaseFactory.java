/*
 * Gives Dagger the AppDatabase by resolving a Context provider and calling
 * StorageModule.provideAppDatabase.
 */
package com.talririx.org.di;

import android.content.Context;

import com.talririx.org.data.local.db.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for StorageModule.provideAppDatabase.
 */
public final class StorageModule_ProvideAppDatabaseFactory implements Factory<AppDatabase> {
  private final Provider<Context> contextProvider;

  public StorageModule_ProvideAppDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabase get() {
    // Each get runs Room's builder again, so repeated calls would build separate database objects
    // over the same file.
    return provideAppDatabase(contextProvider.get());
  }

  public static StorageModule_ProvideAppDatabaseFactory create(Provider<Context> contextProvider) {
    return new StorageModule_ProvideAppDatabaseFactory(contextProvider);
  }

  public static AppDatabase provideAppDatabase(Context context) {
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideAppDatabase(context));
  }
}
