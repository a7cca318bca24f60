/*
 * Registers NewChatViewModel in two maps keyed by its class. KeyModule contributes a true flag
 * under that key, and BindsModule contributes the view model itself, typed as ViewModel, under the
 * same key, so both maps hold matching entries.
 */
package com.talririx.org.ui.newchat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NewChatViewModel_HiltModules {
  private NewChatViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NewChatViewModel.class)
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
    @LazyClassKey(NewChatViewModel.class)
    public abstract ViewModel binds(NewChatViewModel vm);
  }
}
