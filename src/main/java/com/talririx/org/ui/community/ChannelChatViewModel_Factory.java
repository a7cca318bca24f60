/*
 * Creates ChannelChatViewModel objects for Dagger. The constructor keeps one Provider for each
 * dependency: the API service, token storage and saved state. Each get() call asks all three
 * providers for a value and passes them to newInstance, which calls the view model's constructor
 * directly.
 */
package com.talririx.org.ui.community;

import androidx.lifecycle.SavedStateHandle;

import com.talririx.org.data.api.ApiService;
import com.talririx.org.data.local.TokenStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChannelChatViewModel_Factory implements Factory<ChannelChatViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ChannelChatViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<TokenStorage> tokenStorageProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ChannelChatViewModel get() {
    // The providers are queried in the constructor's parameter order. If any provider throws, no
    // view model is built and the exception reaches the caller of get().
    return newInstance(apiServiceProvider.get(), tokenStorageProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * This is the same as calling the constructor. It exists so the wiring code can build the
   * factory through one static entry point.
   */
  public static ChannelChatViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<TokenStorage> tokenStorageProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ChannelChatViewModel_Factory(apiServiceProvider, tokenStorageProvider, savedStateHandleProvider);
  }

  /**
   * Callers that already hold the three dependencies can build the view model here without going
   * through any Provider.
   */
  public static ChannelChatViewModel newInstance(ApiService apiService, TokenStorage tokenStorage,
      SavedStateHandle savedStateHandle) {
    return new ChannelChatViewModel(apiService, tokenStorage, savedStateHandle);
  }
}
