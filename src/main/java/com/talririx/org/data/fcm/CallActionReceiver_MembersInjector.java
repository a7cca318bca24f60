/*
 * Fills the callManager field of a CallActionReceiver that Dagger did not construct itself.
 * injectMembers resolves the provider and delegates to the static injectCallManager.
 */
package com.talririx.org.data.fcm;

import com.talririx.org.data.call.CallManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallActionReceiver_MembersInjector implements MembersInjector<CallActionReceiver> {
  private final Provider<CallManager> callManagerProvider;

  public CallActionReceiver_MembersInjector(Provider<CallManager> callManagerProvider) {
    this.callManagerProvider = callManagerProvider;
  }

  public static MembersInjector<CallActionReceiver> create(Provider<CallManager> callManagerProvider) {
    return new CallActionReceiver_MembersInjector(callManagerProvider);
  }

  @Override
  public void injectMembers(CallActionReceiver instance) {
    injectCallManager(instance, callManagerProvider.get());
  }

  public static void injectCallManager(CallActionReceiver instance, CallManager callManager) {
    // This is a direct field write, so callManager must be non-private and visible from this
    // package.
    instance.callManager = callManager;
  }
}
