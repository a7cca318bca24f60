/*
 * Registers DataStorageViewModel in two Dagger map multibindings under the same lazy class key:
 * KeyModule contributes the constant true, and BindsModule maps the key to the injected
 * DataStorageViewModel as a ViewModel.
 */
package com.talririx.org.ui.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DataStorageViewModel_HiltModules {
  /**
   * The private constructor stops this holder of the two nested modules from being instantiated.
   */
  private DataStorageViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DataStorageViewModel.class)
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
    @LazyClassKey(DataStorageViewModel.class)
    public abstract ViewModel binds(DataStorageViewModel viewModel);
  }
}
