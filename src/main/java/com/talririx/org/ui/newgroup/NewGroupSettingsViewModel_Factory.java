/*
 * Builds NewGroupSettingsViewModel objects for injection from four providers: the API service, the
 * keys repository, token storage and the saved-state handle. Each get() reads all four providers,
 * left to right, and passes their values in that order to newInstance, which calls the view model
 * constructor directly. Nothing is cached, so every get() returns a separate view model, and
 * create() only stores the providers.
 */
package com.talririx.org.ui.newgroup;

import androidx.lifecycle.SavedStateHandle;

import com.talririx.org.data.api.ApiService;
import com.talririx.org.data.local.TokenStorage;
import com.talririx.org.data.repository.KeysRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewGroupSettingsViewModel_Factory implements Factory<NewGroupSettingsViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<KeysRepository> keysRepositoryProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  /**
   * The saved-state handle is fetched again on each get(), so each view model receives whatever
   * handle the provider supplies at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public NewGroupSettingsViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<KeysRepository> keysRepositoryProvider,
      Provider<TokenStorage> tokenStorageProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.keysRepositoryProvider = keysRepositoryProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public NewGroupSettingsViewModel get() {
    return newInstance(apiServiceProvider.get(), keysRepositoryProvider.get(), tokenStorageProvider.get(), savedStateHandleProvider.get());
  }

  public static NewGroupSettingsViewModel_Factory create(
      Provider<ApiService> apiServiceProvider, Provider<KeysRepository> keysRepositoryProvider,
      Provider<TokenStorage> tokenStorageProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new NewGroupSettingsViewModel_Factory(apiServiceProvider, keysRepositoryProvider, tokenStorageProvider, savedStateHandleProvider);
  }

  /**
   * This can be called directly with concrete dependencies. Its parameter order mirrors the
   * constructor and must change along with it.
   */
  public static NewGroupSettingsViewModel newInstance(ApiService apiService,
      KeysRepository keysRepository, TokenStorage tokenStorage, SavedStateHandle savedStateHandle) {
    return new NewGroupSettingsViewModel(apiService, keysRepository, tokenStorage, savedStateHandle);
  }
}
