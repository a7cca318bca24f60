/*
 * Adds AddContactViewModel to Hilt's lazily class-keyed view model maps through a binding module
 * and a key module.
 */
package com.talririx.org.ui.contact;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AddContactViewModel_HiltModules {
  private AddContactViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the injected AddContactViewModel into the ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AddContactViewModel.class)
    public abstract ViewModel binds(AddContactViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * A fixed true value. The key alone records that AddContactViewModel is injectable.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AddContactViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
