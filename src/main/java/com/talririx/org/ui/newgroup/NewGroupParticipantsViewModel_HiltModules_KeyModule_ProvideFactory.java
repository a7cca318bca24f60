/*
 * Wraps the new group participants KeyModule flag in a Factory<Boolean>. create() always returns
 * the same lazily built instance, and get() delegates to provide().
 */
package com.talririx.org.ui.newgroup;

import dagger.internal.Factory;

public final class NewGroupParticipantsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NewGroupParticipantsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NewGroupParticipantsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The JVM initializes InstanceHolder once, on the first create() call.
     */
    private static final NewGroupParticipantsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NewGroupParticipantsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
