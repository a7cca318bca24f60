/*
 * Dagger factory for CallManager, combining an Android Context, a CallRepository, a SocketManager
 * and an ApiService. The constructor or create stores the four providers. get resolves each one in
 * declaration order and then calls newInstance, which is the single place that calls the
 * CallManager constructor.
 */
package com.talririx.org.data.call;

import android.content.Context;

import com.talririx.org.data.api.ApiService;
import com.talririx.org.data.repository.CallRepository;
import com.talririx.org.data.socket.SocketManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CallManager_Factory implements Factory<CallManager> {
  private final Provider<Context> contextProvider;

  private final Provider<CallRepository> callRepositoryProvider;

  private final Provider<SocketManager> socketManagerProvider;

  private final Provider<ApiService> apiServiceProvider;

  public CallManager_Factory(Provider<Context> contextProvider,
      Provider<CallRepository> callRepositoryProvider,
      Provider<SocketManager> socketManagerProvider, Provider<ApiService> apiServiceProvider) {
    this.contextProvider = contextProvider;
    this.callRepositoryProvider = callRepositoryProvider;
    this.socketManagerProvider = socketManagerProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public CallManager get() {
    // All four dependencies are resolved on every get. A provider that throws stops construction
    // before any CallManager exists.
    return newInstance(contextProvider.get(), callRepositoryProvider.get(), socketManagerProvider.get(), apiServiceProvider.get());
  }

  public static CallManager_Factory create(Provider<Context> contextProvider,
      Provider<CallRepository> callRepositoryProvider,
      Provider<SocketManager> socketManagerProvider, Provider<ApiService> apiServiceProvider) {
    return new CallManager_Factory(contextProvider, callRepositoryProvider, socketManagerProvider, apiServiceProvider);
  }

  /**
   * Parameter order mirrors the CallManager constructor: context, repository, socket manager, API
   * service.
   */
  public static CallManager newInstance(Context context, CallRepository callRepository,
      SocketManager socketManager, ApiService apiService) {
    return new CallManager(context, callRepository, socketManager, apiService);
  }
}
