/*
 * Registers AboutViewModel in two Dagger map multibindings under the same lazy class key:
 * KeyModule adds a true entry, and BindsModule maps that key to the injected AboutViewModel as a
 * ViewModel.
 */
package com.talririx.org.ui.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AboutViewModel_HiltModules {
  /**
   * The private constructor stops this holder of the two nested modules from being instantiated.
   */
  private AboutViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AboutViewModel.class)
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
    @LazyClassKey(AboutViewModel.class)
    public abstract ViewModel binds(AboutViewModel viewModel);
  }
}
