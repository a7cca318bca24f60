/*
 * Serves the new group settings KeyModule flag through a Factory<Boolean>. create() returns one
 * shared instance, held lazily in InstanceHolder.
 */
package com.talririx.org.ui.newgroup;

import dagger.internal.Factory;

public final class NewGroupSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NewGroupSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    // It delegates instead of repeating the constant, so the value stays whatever KeyModule
    // returns.
    return NewGroupSettingsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final NewGroupSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NewGroupSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
