/*
 * Two Dagger modules add ChannelChatViewModel to Hilt's view model lookup maps. Both use a lazy
 * class key, so the class itself is not loaded just to build the map key.
 */
package com.talririx.org.ui.community;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChannelChatViewModel_HiltModules {
  private ChannelChatViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Makes the injected ChannelChatViewModel available as a plain ViewModel in a map keyed by its
     * class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ChannelChatViewModel.class)
    public abstract ViewModel binds(ChannelChatViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The map value is always true. The entry only marks that the class can be injected.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ChannelChatViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
