/*
 * Produces ScheduleCallSettingsViewModel objects from an API service provider and a saved-state
 * handle provider. On every call, get() pulls one value from each, API service first, and builds a
 * new view model through newInstance. create() and the constructor only store the providers.
 */
package com.talririx.org.ui.newgroup;

import androidx.lifecycle.SavedStateHandle;

import com.talririx.org.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScheduleCallSettingsViewModel_Factory implements Factory<ScheduleCallSettingsViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ScheduleCallSettingsViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ScheduleCallSettingsViewModel get() {
    return newInstance(apiServiceProvider.get(), savedStateHandleProvider.get());
  }

  public static ScheduleCallSettingsViewModel_Factory create(
      Provider<ApiService> apiServiceProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ScheduleCallSettingsViewModel_Factory(apiServiceProvider, savedStateHandleProvider);
  }

  /**
   * It is static, so a view model can be built from dependencies that are already resolved,
   * without any provider.
   */
  public static ScheduleCallSettingsViewModel newInstance(ApiService apiService,
      SavedStateHandle savedStateHandle) {
    return new ScheduleCallSettingsViewModel(apiService, savedStateHandle);
  }
}
