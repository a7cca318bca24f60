/*
 * Two Dagger modules list InviteToCommunityViewModel in Hilt's view model maps, each keyed lazily
 * by the view model class.
 */
package com.talririx.org.ui.community;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InviteToCommunityViewModel_HiltModules {
  private InviteToCommunityViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Maps the InviteToCommunityViewModel class key to the injected instance, typed as the base
     * ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(InviteToCommunityViewModel.class)
    public abstract ViewModel binds(InviteToCommunityViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true. Only the presence of the key in this map matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(InviteToCommunityViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
