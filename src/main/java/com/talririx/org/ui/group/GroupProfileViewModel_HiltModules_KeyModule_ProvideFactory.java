/*
 * Adapts KeyModule.provide to Dagger's Factory<Boolean>: get() boxes the constant true from the
 * module, and create() returns one shared instance, since the factory holds no state.
 */
package com.talririx.org.ui.group;

import dagger.internal.Factory;

public final class GroupProfileViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GroupProfileViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GroupProfileViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the JVM builds INSTANCE once, on the first create() call, without explicit
   * locking.
   */
  private static final class InstanceHolder {
    private static final GroupProfileViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GroupProfileViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
