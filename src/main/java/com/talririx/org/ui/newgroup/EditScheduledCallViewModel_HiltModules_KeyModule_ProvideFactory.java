/*
 * Exposes the edit scheduled call KeyModule flag as a Factory<Boolean>, and every create() call
 * reuses the same instance.
 */
package com.talririx.org.ui.newgroup;

import dagger.internal.Factory;

public final class EditScheduledCallViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive true from provide() is autoboxed to Boolean here.
    return provide();
  }

  public static EditScheduledCallViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EditScheduledCallViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final EditScheduledCallViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EditScheduledCallViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
