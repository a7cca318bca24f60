/*
 * Builds FoldersViewModel instances for Dagger. It stores a provider for the chat repository and
 * one for the folders-changed bus. Each get() fetches from both and passes the values to
 * newInstance, which calls the constructor directly, and create() wraps providers into a new
 * factory.
 */
package com.talririx.org.ui.folders;

import com.talririx.org.core.FoldersChangedBus;
import com.talririx.org.data.repository.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FoldersViewModel_Factory implements Factory<FoldersViewModel> {
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<FoldersChangedBus> foldersChangedBusProvider;

  public FoldersViewModel_Factory(Provider<ChatRepository> chatRepositoryProvider,
      Provider<FoldersChangedBus> foldersChangedBusProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.foldersChangedBusProvider = foldersChangedBusProvider;
  }

  @Override
  public FoldersViewModel get() {
    // A provider that throws ends the call before the view model is constructed; nothing is cached
    // between calls, so every call asks both providers again.
    return newInstance(chatRepositoryProvider.get(), foldersChangedBusProvider.get());
  }

  public static FoldersViewModel_Factory create(Provider<ChatRepository> chatRepositoryProvider,
      Provider<FoldersChangedBus> foldersChangedBusProvider) {
    return new FoldersViewModel_Factory(chatRepositoryProvider, foldersChangedBusProvider);
  }

  public static FoldersViewModel newInstance(ChatRepository chatRepository,
      FoldersChangedBus foldersChangedBus) {
    return new FoldersViewModel(chatRepository, foldersChangedBus);
  }
}
