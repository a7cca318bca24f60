/*
 * Supplies a single Factory<Boolean> for the InviteToCommunityViewModel key entry. Its get()
 * forwards to KeyModule.provide and boxes the result.
 */
package com.talririx.org.ui.community;

import dagger.internal.Factory;

public final class InviteToCommunityViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive true into a Boolean to satisfy Factory<Boolean>.
    return provide();
  }

  public static InviteToCommunityViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InviteToCommunityViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is created when the JVM initializes this holder, which happens the first time
   * create() reads INSTANCE.
   */
  private static final class InstanceHolder {
    private static final InviteToCommunityViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InviteToCommunityViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
