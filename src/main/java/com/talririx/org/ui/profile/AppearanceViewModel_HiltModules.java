/*
 * Adds AppearanceViewModel to two Dagger map multibindings under the same lazy class key:
 * KeyModule contributes the constant true, and BindsModule contributes the injected
 * AppearanceViewModel upcast to ViewModel.
 */
package com.talririx.org.ui.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppearanceViewModel_HiltModules {
  private AppearanceViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AppearanceViewModel.class)
    public static boolean provide() {
       return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The method has no body; Dagger supplies the argument from the binding for
     * AppearanceViewModel itself.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AppearanceViewModel.class)
    public abstract ViewModel binds(AppearanceViewModel viewModel);
  }
}
