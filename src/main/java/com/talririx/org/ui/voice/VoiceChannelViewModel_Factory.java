/*
 * Creates VoiceChannelViewModel instances for Dagger. get resolves the stored VoiceChannelManager
 * provider on every call and passes the manager to newInstance, which invokes the constructor.
 */
package com.talririx.org.ui.voice;

import com.talririx.org.data.voice.VoiceChannelManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VoiceChannelViewModel_Factory implements Factory<VoiceChannelViewModel> {
  private final Provider<VoiceChannelManager> managerProvider;

  public VoiceChannelViewModel_Factory(Provider<VoiceChannelManager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  @Override
  public VoiceChannelViewModel get() {
    return newInstance(managerProvider.get());
  }

  public static VoiceChannelViewModel_Factory create(
      Provider<VoiceChannelManager> managerProvider) {
    return new VoiceChannelViewModel_Factory(managerProvider);
  }

  /**
   * Static construction path used by get. It can also be called directly with a manager that is
   * already built.
   */
  public static VoiceChannelViewModel newInstance(VoiceChannelManager manager) {
    return new VoiceChannelViewModel(manager);
  }
}
