package com.talririx.org.ui.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * A collection of {@link dagger.Module}s that are used to generate the binding
 * methods of {@link ChatViewModel}.
 */
public final class ChatViewModel_HiltModules {
  /**
   * Never instantiated; it only groups the nested modules.
   */
  private ChatViewModel_HiltModules() {
  }

  /**
   * Marks ChatViewModel as a known key in the Hilt ViewModel map without creating it.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value true is only a presence flag; the key class carries the meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ChatViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  /**
   * Supplies the actual ViewModel binding under the same class key as KeyModule.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds rather than provides, so Dagger uses the injected ChatViewModel directly with no extra
     * factory method.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ChatViewModel.class)
    public abstract ViewModel binds(ChatViewModel vm);
  }
}
