/*
 * Places CloudPasswordViewModel into two Dagger map multibindings with a lazy class key: KeyModule
 * provides the boolean true for the key, and BindsModule binds the injected CloudPasswordViewModel
 * into the map of ViewModel values.
 */
package com.talririx.org.ui.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CloudPasswordViewModel_HiltModules {
  private CloudPasswordViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CloudPasswordViewModel.class)
    public static boolean provide() {
       // A constant value, so the map entry carries no data beyond its key.
       return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CloudPasswordViewModel.class)
    public abstract ViewModel binds(CloudPasswordViewModel viewModel);
  }
}
