/*
 * Registers NewGroupParticipantsViewModel under its class in two map bindings: a true flag from
 * KeyModule and the ViewModel instance from BindsModule. A lookup by that class therefore finds
 * both entries.
 */
package com.talririx.org.ui.newgroup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NewGroupParticipantsViewModel_HiltModules {
  private NewGroupParticipantsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    /**
     * Private constructors here and on the outer class stop these holders of static or abstract
     * bindings from being instantiated.
     */
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NewGroupParticipantsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NewGroupParticipantsViewModel.class)
    public abstract ViewModel binds(NewGroupParticipantsViewModel vm);
  }
}
