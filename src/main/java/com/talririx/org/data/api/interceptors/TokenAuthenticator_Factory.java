/*
 * Dagger factory for TokenAuthenticator. Token storage and the auth event bus are resolved when
 * get runs. The Retrofit dependency is passed on as its provider, so the authenticator can obtain
 * a Retrofit instance later, when it needs one, rather than at construction.
 */
package com.talririx.org.data.api.interceptors;

import com.talririx.org.core.AuthEventBus;
import com.talririx.org.data.local.TokenStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class TokenAuthenticator_Factory implements Factory<TokenAuthenticator> {
  private final Provider<TokenStorage> tokenStorageProvider;

  private final Provider<AuthEventBus> authEventBusProvider;

  /**
   * Kept as a Provider of Retrofit, not a resolved instance; get passes it on unchanged.
   */
  private final Provider<Retrofit> refreshRetrofitProvider;

  public TokenAuthenticator_Factory(Provider<TokenStorage> tokenStorageProvider,
      Provider<AuthEventBus> authEventBusProvider, Provider<Retrofit> refreshRetrofitProvider) {
    this.tokenStorageProvider = tokenStorageProvider;
    this.authEventBusProvider = authEventBusProvider;
    this.refreshRetrofitProvider = refreshRetrofitProvider;
  }

  @Override
  public TokenAuthenticator get() {
    // refreshRetrofitProvider is handed over unresolved, unlike the other two providers, so
    // TokenAuthenticator decides when get is called on it.
    return newInstance(tokenStorageProvider.get(), authEventBusProvider.get(), refreshRetrofitProvider);
  }

  public static TokenAuthenticator_Factory create(Provider<TokenStorage> tokenStorageProvider,
      Provider<AuthEventBus> authEventBusProvider, Provider<Retrofit> refreshRetrofitProvider) {
    return new TokenAuthenticator_Factory(tokenStorageProvider, authEventBusProvider, refreshRetrofitProvider);
  }

  public static TokenAuthenticator newInstance(TokenStorage tokenStorage, AuthEventBus authEventBus,
      Provider<Retrofit> refreshRetrofit) {
    return new TokenAuthenticator(tokenStorage, authEventBus, refreshRetrofit);
  }
}
