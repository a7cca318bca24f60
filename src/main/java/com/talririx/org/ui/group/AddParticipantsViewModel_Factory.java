/*
 * Builds AddParticipantsViewModel instances for Dagger from four providers: chat repository, API
 * service, keys repository and saved state. Each get() call pulls one value from every provider
 * and hands them to newInstance, which invokes the view-model constructor unchanged. create()
 * wraps a set of providers into a new factory, and newInstance lets callers with ready
 * dependencies skip the providers.
 */
package com.talririx.org.ui.group;

import androidx.lifecycle.SavedStateHandle;

import com.talririx.org.data.api.ApiService;
import com.talririx.org.data.repository.ChatRepository;
import com.talririx.org.data.repository.KeysRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddParticipantsViewModel_Factory implements Factory<AddParticipantsViewModel> {
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<KeysRepository> keysRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public AddParticipantsViewModel_Factory(Provider<ChatRepository> chatRepositoryProvider,
      Provider<ApiService> apiServiceProvider, Provider<KeysRepository> keysRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.keysRepositoryProvider = keysRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public AddParticipantsViewModel get() {
    // Providers run left to right on each call; an exception from any of them aborts construction
    // and propagates to the caller.
    return newInstance(chatRepositoryProvider.get(), apiServiceProvider.get(), keysRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static AddParticipantsViewModel_Factory create(
      Provider<ChatRepository> chatRepositoryProvider, Provider<ApiService> apiServiceProvider,
      Provider<KeysRepository> keysRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new AddParticipantsViewModel_Factory(chatRepositoryProvider, apiServiceProvider, keysRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Each argument goes straight to the constructor in the same position, so adding a dependency
   * means changing the fields, constructor, get, create and this method together.
   */
  public static AddParticipantsViewModel newInstance(ChatRepository chatRepository,
      ApiService apiService, KeysRepository keysRepository, SavedStateHandle savedStateHandle) {
    return new AddParticipantsViewModel(chatRepository, apiService, keysRepository, savedStateHandle);
  }
}
