/*
 * Adapts KeyModule.provide to Dagger's Factory<Boolean>: get() boxes the constant true returned by
 * the module, and create() returns one shared instance, since the factory keeps no state.
 */
package com.talririx.org.ui.group;

import dagger.internal.Factory;

public final class AddParticipantsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AddParticipantsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AddParticipantsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the JVM builds INSTANCE once, on the first create() call.
   */
  private static final class InstanceHolder {
    private static final AddParticipantsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AddParticipantsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
