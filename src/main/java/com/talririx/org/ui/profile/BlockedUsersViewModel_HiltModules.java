/*
 * Registers BlockedUsersViewModel under a lazy class key in two Dagger maps: KeyModule's provide()
 * adds true, and BindsModule's abstract binds() maps the same key to the injected
 * BlockedUsersViewModel as a ViewModel.
 */
package com.talririx.org.ui.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BlockedUsersViewModel_HiltModules {
  /**
   * The private constructor stops this holder of the two nested modules from being instantiated.
   */
  private BlockedUsersViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BlockedUsersViewModel.class)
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
    @LazyClassKey(BlockedUsersViewModel.class)
    public abstract ViewModel binds(BlockedUsersViewModel viewModel);
  }
}
