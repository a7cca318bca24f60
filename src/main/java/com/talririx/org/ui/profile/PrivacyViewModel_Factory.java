/*
 * Assembles PrivacyViewModel from three dependencies: the factory holds providers for
 * UserRepository, UserPreferences and DecryptedCacheRepository, and get() resolves all three and
 * passes them to newInstance, which calls the view model's constructor.
 */
package com.talririx.org.ui.profile;

import com.talririx.org.data.local.UserPreferences;
import com.talririx.org.data.repository.DecryptedCacheRepository;
import com.talririx.org.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrivacyViewModel_Factory implements Factory<PrivacyViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<DecryptedCacheRepository> decryptedCacheRepositoryProvider;

  public PrivacyViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<DecryptedCacheRepository> decryptedCacheRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.decryptedCacheRepositoryProvider = decryptedCacheRepositoryProvider;
  }

  @Override
  public PrivacyViewModel get() {
    // Java evaluates these arguments left to right, so the user repository is resolved first, then
    // the preferences, then the decrypted cache; the order must also match the parameters of
    // newInstance.
    return newInstance(userRepositoryProvider.get(), userPreferencesProvider.get(), decryptedCacheRepositoryProvider.get());
  }

  /**
   * create keeps the constructor's parameter order; passing two providers in swapped positions
   * fails to compile because their type arguments differ.
   */
  public static PrivacyViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<DecryptedCacheRepository> decryptedCacheRepositoryProvider) {
    return new PrivacyViewModel_Factory(userRepositoryProvider, userPreferencesProvider, decryptedCacheRepositoryProvider);
  }

  public static PrivacyViewModel newInstance(UserRepository userRepository,
      UserPreferences userPreferences, DecryptedCacheRepository decryptedCacheRepository) {
    return new PrivacyViewModel(userRepository, userPreferences, decryptedCacheRepository);
  }
}
