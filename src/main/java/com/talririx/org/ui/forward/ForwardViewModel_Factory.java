/*
 * Builds ForwardViewModel instances for Dagger from three providers: saved state, chat repository
 * and message repository. get() pulls one value from each and forwards them to newInstance, which
 * calls the constructor with the same parameter order. create() is the static way to wrap
 * providers into a factory, and newInstance serves callers that already hold the dependencies.
 */
package com.talririx.org.ui.forward;

import androidx.lifecycle.SavedStateHandle;

import com.talririx.org.data.repository.ChatRepository;
import com.talririx.org.data.repository.MessageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ForwardViewModel_Factory implements Factory<ForwardViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<MessageRepository> messageRepositoryProvider;

  public ForwardViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<MessageRepository> messageRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
  }

  @Override
  public ForwardViewModel get() {
    // Argument order here must match newInstance and the constructor; the providers are queried
    // left to right on every call and nothing is cached.
    return newInstance(savedStateHandleProvider.get(), chatRepositoryProvider.get(), messageRepositoryProvider.get());
  }

  public static ForwardViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<MessageRepository> messageRepositoryProvider) {
    return new ForwardViewModel_Factory(savedStateHandleProvider, chatRepositoryProvider, messageRepositoryProvider);
  }

  public static ForwardViewModel newInstance(SavedStateHandle savedStateHandle,
      ChatRepository chatRepository, MessageRepository messageRepository) {
    return new ForwardViewModel(savedStateHandle, chatRepository, messageRepository);
  }
}
