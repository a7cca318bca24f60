/*
 * Creates NewGroupParticipantsViewModel from a single chat repository provider. The provider is
 * stored at construction, and each get() call reads it once and builds a fresh view model through
 * newInstance. newInstance also lets a caller that already holds a repository skip the provider.
 */
package com.talririx.org.ui.newgroup;

import com.talririx.org.data.repository.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewGroupParticipantsViewModel_Factory implements Factory<NewGroupParticipantsViewModel> {
  private final Provider<ChatRepository> chatRepositoryProvider;

  public NewGroupParticipantsViewModel_Factory(Provider<ChatRepository> chatRepositoryProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
  }

  @Override
  public NewGroupParticipantsViewModel get() {
    return newInstance(chatRepositoryProvider.get());
  }

  public static NewGroupParticipantsViewModel_Factory create(
      Provider<ChatRepository> chatRepositoryProvider) {
    return new NewGroupParticipantsViewModel_Factory(chatRepositoryProvider);
  }

  public static NewGroupParticipantsViewModel newInstance(ChatRepository chatRepository) {
    return new NewGroupParticipantsViewModel(chatRepository);
  }
}
