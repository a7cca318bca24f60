/*
 * Assembles the main OkHttpClient for Dagger from four providers: logging, auth, client-info and
 * the token authenticator. get pulls one instance from each and passes them to
 * NetworkModule.provideOkHttpClient, which decides the interceptor order; the argument order here
 * only has to match that method's parameters.
 */
package com.talririx.org.di;

import com.talririx.org.data.api.interceptors.AuthInterceptor;
import com.talririx.org.data.api.interceptors.ClientInfoInterceptor;
import com.talririx.org.data.api.interceptors.TokenAuthenticator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Dagger factory for NetworkModule.provideOkHttpClient.
 */
public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * Providers are stored unresolved, so none of the four dependencies is built until get runs.
   */
  private final Provider<HttpLoggingInterceptor> loggingProvider;

  private final Provider<AuthInterceptor> authInterceptorProvider;

  private final Provider<ClientInfoInterceptor> clientInfoInterceptorProvider;

  private final Provider<TokenAuthenticator> tokenAuthenticatorProvider;

  public NetworkModule_ProvideOkHttpClientFactory(Provider<HttpLoggingInterceptor> loggingProvider, Provider<AuthInterceptor> authInterceptorProvider, Provider<ClientInfoInterceptor> clientInfoInterceptorProvider, Provider<TokenAuthenticator> tokenAuthenticatorProvider) {
    this.loggingProvider = loggingProvider;
    this.authInterceptorProvider = authInterceptorProvider;
    this.clientInfoInterceptorProvider = clientInfoInterceptorProvider;
    this.tokenAuthenticatorProvider = tokenAuthenticatorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Arguments go in the module's parameter order (logging, auth, client-info, authenticator),
    // not the order the interceptors are added; each call builds a new client.
    return provideOkHttpClient(loggingProvider.get(), authInterceptorProvider.get(), clientInfoInterceptorProvider.get(), tokenAuthenticatorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(Provider<HttpLoggingInterceptor> loggingProvider, Provider<AuthInterceptor> authInterceptorProvider, Provider<ClientInfoInterceptor> clientInfoInterceptorProvider, Provider<TokenAuthenticator> tokenAuthenticatorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(loggingProvider, authInterceptorProvider, clientInfoInterceptorProvider, tokenAuthenticatorProvider);
  }

  public static OkHttpClient provideOkHttpClient(HttpLoggingInterceptor logging, AuthInterceptor authInterceptor, ClientInfoInterceptor clientInfoInterceptor, TokenAuthenticator tokenAuthenticator) {
    // A null client from the module fails here with a NullPointerException rather than reaching a
    // consumer.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(logging, authInterceptor, clientInfoInterceptor, tokenAuthenticator));
  }
}
