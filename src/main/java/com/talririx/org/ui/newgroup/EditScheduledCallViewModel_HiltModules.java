/*
 * Adds EditScheduledCallViewModel to two maps keyed by its class. KeyModule maps the key to true,
 * and BindsModule maps it to the view model bound as a ViewModel.
 */
package com.talririx.org.ui.newgroup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EditScheduledCallViewModel_HiltModules {
  private EditScheduledCallViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EditScheduledCallViewModel.class)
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
    @LazyClassKey(EditScheduledCallViewModel.class)
    public abstract ViewModel binds(EditScheduledCallViewModel vm);
  }
}
