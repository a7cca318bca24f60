/*
 * Creates CloudPasswordViewModel objects for Dagger: the factory stores a CloudPasswordRepository
 * provider, and each get() fetches a repository from it and passes it to newInstance, which
 * constructs a new view model.
 */
package com.talririx.org.ui.profile;

import com.talririx.org.data.repository.CloudPasswordRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloudPasswordViewModel_Factory implements Factory<CloudPasswordViewModel> {
  private final Provider<CloudPasswordRepository> passwordRepositoryProvider;

  public CloudPasswordViewModel_Factory(
      Provider<CloudPasswordRepository> passwordRepositoryProvider) {
    this.passwordRepositoryProvider = passwordRepositoryProvider;
  }

  @Override
  public CloudPasswordViewModel get() {
    return newInstance(passwordRepositoryProvider.get());
  }

  public static CloudPasswordViewModel_Factory create(
      Provider<CloudPasswordRepository> passwordRepositoryProvider) {
    return new CloudPasswordViewModel_Factory(passwordRepositoryProvider);
  }

  /**
   * newInstance takes the repository itself, so it builds a view model without going through any
   * provider.
   */
  public static CloudPasswordViewModel newInstance(CloudPasswordRepository passwordRepository) {
    return new CloudPasswordViewModel(passwordRepository);
  }
}
