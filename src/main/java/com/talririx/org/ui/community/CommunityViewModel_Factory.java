/*
 * Creates CommunityViewModel objects for Dagger from two providers, the API service and the
 * saved-state handle. get() resolves both and passes them to newInstance.
 */
package com.talririx.org.ui.community;

import androidx.lifecycle.SavedStateHandle;

import com.talririx.org.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CommunityViewModel_Factory implements Factory<CommunityViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public CommunityViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public CommunityViewModel get() {
    // Each call gets a new view model, but whether the dependencies are shared depends on how the
    // providers are scoped.
    return newInstance(apiServiceProvider.get(), savedStateHandleProvider.get());
  }

  public static CommunityViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new CommunityViewModel_Factory(apiServiceProvider, savedStateHandleProvider);
  }

  /**
   * The arguments must be in this order, API service first, to match the view model's constructor.
   */
  public static CommunityViewModel newInstance(ApiService apiService,
      SavedStateHandle savedStateHandle) {
    return new CommunityViewModel(apiService, savedStateHandle);
  }
}
