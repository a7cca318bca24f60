/*
 * Sets the apiService field on a MessageActionReceiver that Dagger did not construct itself.
 * injectMembers takes an ApiService from the provider and passes it to the static
 * injectApiService, which can also be called directly with any ApiService.
 */
package com.talririx.org.data.fcm;

import com.talririx.org.data.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessageActionReceiver_MembersInjector implements MembersInjector<MessageActionReceiver> {
  private final Provider<ApiService> apiServiceProvider;

  public MessageActionReceiver_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<MessageActionReceiver> create(
      Provider<ApiService> apiServiceProvider) {
    return new MessageActionReceiver_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(MessageActionReceiver instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(MessageActionReceiver instance, ApiService apiService) {
    // This is a plain field assignment, so apiService must be non-private and reachable from this
    // package.
    instance.apiService = apiService;
  }
}
