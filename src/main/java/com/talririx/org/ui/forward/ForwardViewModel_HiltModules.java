/*
 * Registers ForwardViewModel in two Dagger map multibindings keyed lazily by its class:
 * BindsModule exposes the injected instance under the ViewModel type, and KeyModule stores the
 * constant true under that key.
 */
package com.talririx.org.ui.forward;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ForwardViewModel_HiltModules {
  private ForwardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ForwardViewModel.class)
    public abstract ViewModel binds(ForwardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ForwardViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
