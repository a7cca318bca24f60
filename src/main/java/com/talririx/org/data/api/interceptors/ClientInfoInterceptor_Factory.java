/*
 * Dagger factory for ClientInfoInterceptor, which receives a UserPreferences resolved from the
 * stored provider. get and the static newInstance share one construction path, so code outside the
 * graph builds the interceptor the same way.
 */
package com.talririx.org.data.api.interceptors;

import com.talririx.org.data.local.UserPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ClientInfoInterceptor_Factory implements Factory<ClientInfoInterceptor> {
  private final Provider<UserPreferences> userPreferencesProvider;

  public ClientInfoInterceptor_Factory(Provider<UserPreferences> userPreferencesProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public ClientInfoInterceptor get() {
    // Preferences are looked up again on each get call rather than kept in the factory.
    return newInstance(userPreferencesProvider.get());
  }

  public static ClientInfoInterceptor_Factory create(
      Provider<UserPreferences> userPreferencesProvider) {
    return new ClientInfoInterceptor_Factory(userPreferencesProvider);
  }

  public static ClientInfoInterceptor newInstance(UserPreferences userPreferences) {
    return new ClientInfoInterceptor(userPreferences);
  }
}
