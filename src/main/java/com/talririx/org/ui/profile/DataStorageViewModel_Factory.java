/*
 * Builds DataStorageViewModel objects: the factory holds a DataStorageRepository provider, and
 * get() resolves it on each call and passes the repository to newInstance, which constructs a new
 * view model.
 */
package com.talririx.org.ui.profile;

import com.talririx.org.data.repository.DataStorageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataStorageViewModel_Factory implements Factory<DataStorageViewModel> {
  private final Provider<DataStorageRepository> repositoryProvider;

  public DataStorageViewModel_Factory(Provider<DataStorageRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DataStorageViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static DataStorageViewModel_Factory create(
      Provider<DataStorageRepository> repositoryProvider) {
    return new DataStorageViewModel_Factory(repositoryProvider);
  }

  /**
   * newInstance takes the repository directly, so it works without a provider.
   */
  public static DataStorageViewModel newInstance(DataStorageRepository repository) {
    return new DataStorageViewModel(repository);
  }
}
