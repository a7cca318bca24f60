/*
 * Places NewGroupSettingsViewModel under its class key in two maps. KeyModule contributes true,
 * and BindsModule contributes the view model typed as ViewModel.
 */
package com.talririx.org.ui.newgroup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NewGroupSettingsViewModel_HiltModules {
  private NewGroupSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NewGroupSettingsViewModel.class)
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
    @LazyClassKey(NewGroupSettingsViewModel.class)
    public abstract ViewModel binds(NewGroupSettingsViewModel vm);
  }
}
