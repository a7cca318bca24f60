/*
 * Creates PasswordViewModel objects for Dagger from an auth repository provider and a keys
 * repository provider. The providers are stored but not called until get, which resolves both and
 * passes them to newInstance, the single place the constructor is invoked.
 */
package com.talririx.org.ui.auth;

import com.talririx.org.data.repository.AuthRepository;
import com.talririx.org.data.repository.KeysRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PasswordViewModel_Factory implements Factory<PasswordViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<KeysRepository> keysRepositoryProvider;

  public PasswordViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<KeysRepository> keysRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.keysRepositoryProvider = keysRepositoryProvider;
  }

  @Override
  public PasswordViewModel get() {
    // The auth repository is resolved before the keys repository. Each call builds a new view
    // model, and the view models share repositories only if those providers are scoped.
    return newInstance(authRepositoryProvider.get(), keysRepositoryProvider.get());
  }

  public static PasswordViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<KeysRepository> keysRepositoryProvider) {
    return new PasswordViewModel_Factory(authRepositoryProvider, keysRepositoryProvider);
  }

  public static PasswordViewModel newInstance(AuthRepository authRepository,
      KeysRepository keysRepository) {
    return new PasswordViewModel(authRepository, keysRepository);
  }
}
