/*
 * Exposes PrivacyViewModel_HiltModules.KeyModule.provide() as a Factory<Boolean>: create() returns
 * one shared instance, and get() boxes the true that provide() returns.
 */
package com.talririx.org.ui.profile;

import dagger.internal.Factory;

public final class PrivacyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PrivacyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PrivacyViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialised only when create() first reads INSTANCE.
   */
  private static final class InstanceHolder {
    private static final PrivacyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PrivacyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
