/*
 * Builds FolderItemsViewModel instances under Dagger's Factory contract. The constructor stores
 * one Provider per view-model dependency. Each get() call pulls a value from all three providers
 * and passes them to newInstance, which simply invokes the view-model constructor. create() is the
 * static way to wrap providers into a factory, and newInstance lets code that already holds the
 * dependencies skip the providers.
 */
package com.talririx.org.ui.folders;

import androidx.lifecycle.SavedStateHandle;

import com.talririx.org.core.FoldersChangedBus;
import com.talririx.org.data.repository.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FolderItemsViewModel_Factory implements Factory<FolderItemsViewModel> {
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<FoldersChangedBus> foldersChangedBusProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public FolderItemsViewModel_Factory(Provider<ChatRepository> chatRepositoryProvider,
      Provider<FoldersChangedBus> foldersChangedBusProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.foldersChangedBusProvider = foldersChangedBusProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public FolderItemsViewModel get() {
    // Providers are queried on every call, left to right as Java evaluates arguments, so a
    // provider that throws stops construction before the later ones run.
    return newInstance(chatRepositoryProvider.get(), foldersChangedBusProvider.get(), savedStateHandleProvider.get());
  }

  public static FolderItemsViewModel_Factory create(
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<FoldersChangedBus> foldersChangedBusProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new FolderItemsViewModel_Factory(chatRepositoryProvider, foldersChangedBusProvider, savedStateHandleProvider);
  }

  public static FolderItemsViewModel newInstance(ChatRepository chatRepository,
      FoldersChangedBus foldersChangedBus, SavedStateHandle savedStateHandle) {
    return new FolderItemsViewModel(chatRepository, foldersChangedBus, savedStateHandle);
  }
}
