/*
 * Lists VoiceChannelViewModel in two Hilt maps keyed by its class. One map yields the view model
 * instance and the other holds a marker.
 */
package com.talririx.org.ui.voice;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VoiceChannelViewModel_HiltModules {
  private VoiceChannelViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VoiceChannelViewModel.class)
    public abstract ViewModel binds(VoiceChannelViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is fixed at true, so the entry's key is all it contributes.
     */
    @Provides
    @IntoMap
    @LazyClassKey(VoiceChannelViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
