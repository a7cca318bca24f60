/*
 * Supplies KeyModule's constant true as a Dagger Factory<Boolean>. create returns one shared
 * instance from a holder class that the JVM initialises once, on first use.
 */
package com.talririx.org.ui.attachments;

import dagger.internal.Factory;

public final class AttachmentsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AttachmentsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AttachmentsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Class initialisation runs only once, so concurrent first calls to create all see this one
     * instance.
     */
    private static final AttachmentsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AttachmentsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
