/*
 * Supplies the boolean true from ChatListViewModel_HiltModules.KeyModule as a Factory<Boolean>.
 * The factory is stateless, so one shared instance serves every caller.
 */
package com.talririx.org.ui.chats;

import dagger.internal.Factory;

public final class ChatListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChatListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChatListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initialises this class on the first call to create(), which creates the single
   * instance lazily and only once, without explicit locking.
   */
  private static final class InstanceHolder {
    private static final ChatListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChatListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
