/*
 * Exposes AppearanceViewModel_HiltModules.KeyModule.provide() as a Factory<Boolean>; create()
 * returns the single instance from InstanceHolder, and get() boxes provide()'s true result.
 */
package com.talririx.org.ui.profile;

import dagger.internal.Factory;

public final class AppearanceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppearanceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppearanceViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers creating INSTANCE until create() first touches it.
   */
  private static final class InstanceHolder {
    private static final AppearanceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppearanceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
