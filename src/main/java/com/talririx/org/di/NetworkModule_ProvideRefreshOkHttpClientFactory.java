/*
 * Builds the refresh-only OkHttpClient for Dagger; its sole dependency is the shared logging
 * interceptor.
 */
package com.talririx.org.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Dagger factory for NetworkModule.provideRefreshOkHttpClient.
 */
public final class NetworkModule_ProvideRefreshOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<HttpLoggingInterceptor> loggingProvider;

  public NetworkModule_ProvideRefreshOkHttpClientFactory(Provider<HttpLoggingInterceptor> loggingProvider) {
    this.loggingProvider = loggingProvider;
  }

  @Override
  public OkHttpClient get() {
    // The interceptor is resolved only when get runs, and each call yields a new client, with its
    // own certificate pinner when pinning is enabled.
    return provideRefreshOkHttpClient(loggingProvider.get());
  }

  public static NetworkModule_ProvideRefreshOkHttpClientFactory create(Provider<HttpLoggingInterceptor> loggingProvider) {
    return new NetworkModule_ProvideRefreshOkHttpClientFactory(loggingProvider);
  }

  public static OkHttpClient provideRefreshOkHttpClient(HttpLoggingInterceptor logging) {
    // Throws a NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRefreshOkHttpClient(logging));
  }
}
