/*
 * Two Dagger modules register ContactProfileViewModel in Hilt's view model maps, keyed lazily by
 * its class.
 */
package com.talririx.org.ui.contact;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ContactProfileViewModel_HiltModules {
  private ContactProfileViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Exposes the injected ContactProfileViewModel as a ViewModel so it can be looked up by class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ContactProfileViewModel.class)
    public abstract ViewModel binds(ContactProfileViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always true. The entry serves only as the class-presence marker.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ContactProfileViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
