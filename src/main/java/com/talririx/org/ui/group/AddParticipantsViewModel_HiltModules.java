/*
 * Registers AddParticipantsViewModel in two Dagger map multibindings keyed lazily by its class:
 * BindsModule exposes the injected instance under the ViewModel type, and KeyModule stores the
 * constant true under the same key.
 */
package com.talririx.org.ui.group;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AddParticipantsViewModel_HiltModules {
  private AddParticipantsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AddParticipantsViewModel.class)
    public abstract ViewModel binds(AddParticipantsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AddParticipantsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
