/*
 * Dagger factory for FcmTokenManager, which needs a Context, ApiService, TokenStorage,
 * UserPreferences and KeysRepository. get resolves four of them at once. The keys repository is
 * wrapped in a Lazy, so it is obtained only when FcmTokenManager first asks for it. create and the
 * constructor only store the providers, and nothing is resolved until get runs.
 */
package com.talririx.org.data.fcm;

import android.content.Context;

import com.talririx.org.data.api.ApiService;
import com.talririx.org.data.local.TokenStorage;
import com.talririx.org.data.local.UserPreferences;
import com.talririx.org.data.repository.KeysRepository;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class FcmTokenManager_Factory implements Factory<FcmTokenManager> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  /**
   * get never calls this provider directly; it only backs the Lazy built there.
   */
  private final Provider<KeysRepository> keysRepositoryProvider;

  public FcmTokenManager_Factory(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider, Provider<TokenStorage> tokenStorageProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<KeysRepository> keysRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.keysRepositoryProvider = keysRepositoryProvider;
  }

  @Override
  public FcmTokenManager get() {
    // DoubleCheck.lazy makes a fresh Lazy on each get call. That Lazy resolves the provider at
    // most once and returns the same repository on later calls.
    return newInstance(contextProvider.get(), apiServiceProvider.get(), tokenStorageProvider.get(), userPreferencesProvider.get(), DoubleCheck.lazy(keysRepositoryProvider));
  }

  public static FcmTokenManager_Factory create(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider, Provider<TokenStorage> tokenStorageProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<KeysRepository> keysRepositoryProvider) {
    return new FcmTokenManager_Factory(contextProvider, apiServiceProvider, tokenStorageProvider, userPreferencesProvider, keysRepositoryProvider);
  }

  /**
   * Takes a Lazy of KeysRepository rather than the repository itself, so direct callers must
   * supply a Lazy too.
   */
  public static FcmTokenManager newInstance(Context context, ApiService apiService,
      TokenStorage tokenStorage, UserPreferences userPreferences,
      Lazy<KeysRepository> keysRepository) {
    return new FcmTokenManager(context, apiService, tokenStorage, userPreferences, keysRepository);
  }
}
