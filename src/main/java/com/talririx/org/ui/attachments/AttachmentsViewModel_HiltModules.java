/*
 * Registers AttachmentsViewModel with Hilt. BindsModule puts it into the ViewModel map, and
 * KeyModule puts true into a boolean map under the same lazy class key, which keys by class name
 * instead of loading the class.
 */
package com.talririx.org.ui.attachments;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AttachmentsViewModel_HiltModules {
  private AttachmentsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AttachmentsViewModel.class)
    public abstract ViewModel binds(AttachmentsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AttachmentsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
