/*
 * Registers FoldersViewModel in two Dagger map multibindings keyed lazily by its class:
 * BindsModule exposes the injected instance under the ViewModel type, and KeyModule stores the
 * constant true under the same key.
 */
package com.talririx.org.ui.folders;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FoldersViewModel_HiltModules {
  private FoldersViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FoldersViewModel.class)
    public abstract ViewModel binds(FoldersViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FoldersViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
