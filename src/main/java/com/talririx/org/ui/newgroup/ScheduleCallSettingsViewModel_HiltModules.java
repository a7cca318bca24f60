/*
 * Binds ScheduleCallSettingsViewModel into two maps keyed by its class. One holds a true flag from
 * KeyModule, and the other holds the instance as a ViewModel from BindsModule.
 */
package com.talririx.org.ui.newgroup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ScheduleCallSettingsViewModel_HiltModules {
  private ScheduleCallSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ScheduleCallSettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The view model comes from its own injection binding, and this entry then exposes it as a
     * ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ScheduleCallSettingsViewModel.class)
    public abstract ViewModel binds(ScheduleCallSettingsViewModel vm);
  }
}
