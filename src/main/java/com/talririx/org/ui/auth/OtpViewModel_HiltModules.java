/*
 * Registers OtpViewModel with Hilt. BindsModule binds it into the ViewModel map under its lazy
 * class key, and KeyModule adds true under that same key. Private constructors keep the outer
 * class and both modules from being instantiated.
 */
package com.talririx.org.ui.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OtpViewModel_HiltModules {
  private OtpViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(OtpViewModel.class)
    public abstract ViewModel binds(OtpViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(OtpViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
