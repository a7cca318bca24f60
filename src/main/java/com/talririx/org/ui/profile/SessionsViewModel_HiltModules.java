/*
 * Registers SessionsViewModel in two Dagger map multibindings keyed lazily by its class: KeyModule
 * adds a true entry, and BindsModule maps the same key to the injected SessionsViewModel as a
 * ViewModel.
 */
package com.talririx.org.ui.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SessionsViewModel_HiltModules {
  private SessionsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SessionsViewModel.class)
    public static boolean provide() {
       return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The method has no body; Dagger supplies the argument from the binding for SessionsViewModel
     * itself.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SessionsViewModel.class)
    public abstract ViewModel binds(SessionsViewModel viewModel);
  }
}
