/*
 * Registers PasswordViewModel with Hilt. BindsModule binds it into the ViewModel map under its
 * lazy class key, and KeyModule adds true under the same key. The private constructors mean none
 * of these classes is ever instantiated.
 */
package com.talririx.org.ui.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PasswordViewModel_HiltModules {
  private PasswordViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PasswordViewModel.class)
    public abstract ViewModel binds(PasswordViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PasswordViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
