/*
 * Creates CallViewModel objects for Dagger. get resolves the call manager provider first, then the
 * API service provider, and passes both to newInstance, the one place the constructor is called.
 */
package com.talririx.org.ui.call;

import com.talririx.org.data.api.ApiService;
import com.talririx.org.data.call.CallManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CallViewModel_Factory implements Factory<CallViewModel> {
  /**
   * Stored unresolved. A CallManager is requested from it on every get, so each new view model
   * receives a new manager unless the provider is scoped.
   */
  private final Provider<CallManager> callManagerProvider;

  private final Provider<ApiService> apiServiceProvider;

  public CallViewModel_Factory(Provider<CallManager> callManagerProvider,
      Provider<ApiService> apiServiceProvider) {
    this.callManagerProvider = callManagerProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public CallViewModel get() {
    return newInstance(callManagerProvider.get(), apiServiceProvider.get());
  }

  public static CallViewModel_Factory create(Provider<CallManager> callManagerProvider,
      Provider<ApiService> apiServiceProvider) {
    return new CallViewModel_Factory(callManagerProvider, apiServiceProvider);
  }

  public static CallViewModel newInstance(CallManager callManager, ApiService apiService) {
    return new CallViewModel(callManager, apiService);
  }
}
