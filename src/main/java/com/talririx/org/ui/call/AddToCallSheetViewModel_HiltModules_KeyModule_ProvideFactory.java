/*
 * Supplies KeyModule's constant true as a Dagger Factory<Boolean>. create always returns one
 * shared instance from a holder class, which the JVM initialises once, on first use.
 */
package com.talririx.org.ui.call;

import dagger.internal.Factory;

public final class AddToCallSheetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AddToCallSheetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AddToCallSheetViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Class initialisation runs once, so concurrent first calls to create still receive this
     * single instance.
     */
    private static final AddToCallSheetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AddToCallSheetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
