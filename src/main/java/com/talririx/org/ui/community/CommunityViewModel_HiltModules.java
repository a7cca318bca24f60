/*
 * Registers CommunityViewModel in Hilt's class-keyed view model maps through one binding module
 * and one key module.
 */
package com.talririx.org.ui.community;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CommunityViewModel_HiltModules {
  private CommunityViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Exposes the injected CommunityViewModel under its class key so it can be created on request
     * as a ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CommunityViewModel.class)
    public abstract ViewModel binds(CommunityViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true is only a presence marker in the key map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CommunityViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
