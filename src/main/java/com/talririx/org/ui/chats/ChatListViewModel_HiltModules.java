package com.talririx.org.ui.chats;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * A collection of {@link dagger.Module}s that are used to generate the binding
 * methods of {@link ChatListViewModel}.
 */
public final class ChatListViewModel_HiltModules {
  /**
   * Holder class only; never instantiated.
   */
  private ChatListViewModel_HiltModules() {
  }

  /**
   * Registers ChatListViewModel's class as a key so Hilt knows the ViewModel exists.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The boolean is a marker; only the key's presence matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ChatListViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  /**
   * Puts the injected ChatListViewModel into the ViewModel map under its class key.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ChatListViewModel.class)
    public abstract ViewModel binds(ChatListViewModel vm);
  }
}
