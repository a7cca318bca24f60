/*
 * Builds NewChatViewModel instances for injection, holding one provider for each constructor
 * argument. Each get() asks both providers for their current values and passes them, user
 * repository first and chat repository second, through newInstance, so every call yields a new
 * view model.
 */
package com.talririx.org.ui.newchat;

import com.talririx.org.data.repository.ChatRepository;
import com.talririx.org.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewChatViewModel_Factory implements Factory<NewChatViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  public NewChatViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
  }

  @Override
  public NewChatViewModel get() {
    // The providers are read when get() runs, not when the factory is built, so the scope behind
    // each provider decides whether repositories are shared between view models.
    return newInstance(userRepositoryProvider.get(), chatRepositoryProvider.get());
  }

  public static NewChatViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    return new NewChatViewModel_Factory(userRepositoryProvider, chatRepositoryProvider);
  }

  public static NewChatViewModel newInstance(UserRepository userRepository,
      ChatRepository chatRepository) {
    return new NewChatViewModel(userRepository, chatRepository);
  }
}
