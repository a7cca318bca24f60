/*
 * Hands out one shared Factory<Boolean> that yields the ChannelChatViewModel key-map entry. It
 * delegates to KeyModule.provide, so it always returns true.
 */
package com.talririx.org.ui.community;

import dagger.internal.Factory;

public final class ChannelChatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChannelChatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChannelChatViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this nested class only when create() first reads INSTANCE. That defers
   * construction of the single instance and runs it at most once.
   */
  private static final class InstanceHolder {
    private static final ChannelChatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChannelChatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
