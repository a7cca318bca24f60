/*
 * Supplies the marker value from VoiceChannelViewModel_HiltModules.KeyModule as a stateless
 * Factory, and shares a single instance of it.
 */
package com.talririx.org.ui.voice;

import dagger.internal.Factory;

public final class VoiceChannelViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VoiceChannelViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VoiceChannelViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder class is first initialized by the first create call. JVM class
   * initialization runs only once, so every caller receives the same object.
   */
  private static final class InstanceHolder {
    private static final VoiceChannelViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VoiceChannelViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
