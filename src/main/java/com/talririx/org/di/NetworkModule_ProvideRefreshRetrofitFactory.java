/*
 * Supplies the refresh Retrofit to Dagger, pairing the refresh OkHttpClient with the shared Moshi
 * and handing both to NetworkModule.provideRefreshRetrofit.
 */
package com.talririx.org.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Dagger factory for NetworkModule.provideRefreshRetrofit.
 */
public final class NetworkModule_ProvideRefreshRetrofitFactory implements Factory<Retrofit> {
  /**
   * Typed only as OkHttpClient, so nothing in this class tells the refresh client from the main
   * one; whoever calls create decides which provider is passed.
   */
  private final Provider<OkHttpClient> refreshClientProvider;

  private final Provider<Moshi> moshiProvider;

  public NetworkModule_ProvideRefreshRetrofitFactory(Provider<OkHttpClient> refreshClientProvider, Provider<Moshi> moshiProvider) {
    this.refreshClientProvider = refreshClientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are read per call, so every get yields a new Retrofit that reads
    // ServerConfig.baseUrl at that moment.
    return provideRefreshRetrofit(refreshClientProvider.get(), moshiProvider.get());
  }

  public static NetworkModule_ProvideRefreshRetrofitFactory create(Provider<OkHttpClient> refreshClientProvider, Provider<Moshi> moshiProvider) {
    return new NetworkModule_ProvideRefreshRetrofitFactory(refreshClientProvider, moshiProvider);
  }

  public static Retrofit provideRefreshRetrofit(OkHttpClient refreshClient, Moshi moshi) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRefreshRetrofit(refreshClient, moshi));
  }
}
