/*
 * Wraps DataStorageViewModel_HiltModules.KeyModule.provide() as a Factory<Boolean>; create()
 * returns the single shared instance, and get() boxes the true result of provide().
 */
package com.talririx.org.ui.profile;

import dagger.internal.Factory;

public final class DataStorageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DataStorageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DataStorageViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers creating INSTANCE until create() first reads it.
   */
  private static final class InstanceHolder {
    private static final DataStorageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DataStorageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
