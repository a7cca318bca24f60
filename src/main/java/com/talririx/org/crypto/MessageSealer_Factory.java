/*
 * Dagger factory that assembles a MessageSealer from three dependencies: a KeysRepository, a
 * TokenStorage and a UserPreferences. The constructor or create only stores the providers. Each
 * get call resolves all three and passes them to newInstance, which is the one place that calls
 * the MessageSealer constructor and can also be called directly with ready instances.
 */
package com.talririx.org.crypto;

import com.talririx.org.data.local.TokenStorage;
import com.talririx.org.data.local.UserPreferences;
import com.talririx.org.data.repository.KeysRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageSealer_Factory implements Factory<MessageSealer> {
  private final Provider<KeysRepository> keysRepositoryProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  public MessageSealer_Factory(Provider<KeysRepository> keysRepositoryProvider,
      Provider<TokenStorage> tokenStorageProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.keysRepositoryProvider = keysRepositoryProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public MessageSealer get() {
    // Providers are resolved in constructor-argument order, and each returns whatever instance its
    // own binding scope gives.
    return newInstance(keysRepositoryProvider.get(), tokenStorageProvider.get(), userPreferencesProvider.get());
  }

  public static MessageSealer_Factory create(Provider<KeysRepository> keysRepositoryProvider,
      Provider<TokenStorage> tokenStorageProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new MessageSealer_Factory(keysRepositoryProvider, tokenStorageProvider, userPreferencesProvider);
  }

  /**
   * Argument order must match the MessageSealer constructor: keys repository, token storage, then
   * user preferences.
   */
  public static MessageSealer newInstance(KeysRepository keysRepository, TokenStorage tokenStorage,
      UserPreferences userPreferences) {
    return new MessageSealer(keysRepository, tokenStorage, userPreferences);
  }
}
