/*
 * Adapts KeyModule.provide to Dagger's Factory<Boolean>: get() boxes the constant true returned by
 * the module, and create() hands out one shared instance, since the factory holds no state.
 */
package com.talririx.org.ui.folders;

import dagger.internal.Factory;

public final class FolderItemsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FolderItemsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FolderItemsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the JVM builds INSTANCE once, on the first create() call, without explicit
   * locking.
   */
  private static final class InstanceHolder {
    private static final FolderItemsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FolderItemsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
