/*
 * Registers FolderItemsViewModel in two Dagger map multibindings, both keyed lazily by its class:
 * BindsModule exposes the injected instance as a ViewModel, and KeyModule puts the constant true
 * under the same key.
 */
package com.talririx.org.ui.folders;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FolderItemsViewModel_HiltModules {
  private FolderItemsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FolderItemsViewModel.class)
    public abstract ViewModel binds(FolderItemsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FolderItemsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
