/*
 * Supplies the true flag from the new chat KeyModule as a boxed Boolean through one shared factory
 * instance.
 */
package com.talririx.org.ui.newchat;

import dagger.internal.Factory;

public final class NewChatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NewChatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NewChatViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The instance sits in a nested class, so it is created only when create() first touches
     * InstanceHolder.
     */
    private static final NewChatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NewChatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
