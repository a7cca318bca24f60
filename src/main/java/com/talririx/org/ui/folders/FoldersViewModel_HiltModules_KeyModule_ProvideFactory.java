/*
 * Adapts KeyModule.provide to Dagger's Factory<Boolean>: get() boxes the constant true from the
 * module, and create() returns one shared, stateless instance.
 */
package com.talririx.org.ui.folders;

import dagger.internal.Factory;

public final class FoldersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FoldersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FoldersViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the JVM builds INSTANCE once, on the first create() call, without locking.
   */
  private static final class InstanceHolder {
    private static final FoldersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FoldersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
