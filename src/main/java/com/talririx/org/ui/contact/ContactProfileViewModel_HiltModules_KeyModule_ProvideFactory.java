/*
 * Provides one shared Factory<Boolean> for the ContactProfileViewModel key entry. It delegates to
 * KeyModule.provide, which returns true.
 */
package com.talririx.org.ui.contact;

import dagger.internal.Factory;

public final class ContactProfileViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes KeyModule's constant true, so every call returns Boolean.TRUE.
    return provide();
  }

  public static ContactProfileViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ContactProfileViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * JVM class initialization creates this single instance the first time create() reads INSTANCE,
   * and only once.
   */
  private static final class InstanceHolder {
    private static final ContactProfileViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ContactProfileViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
