/*
 * Builds AboutViewModel objects for Dagger: get() asks the stored ChatRepository provider for a
 * repository and passes it to newInstance, which constructs a new view model.
 */
package com.talririx.org.ui.profile;

import com.talririx.org.data.repository.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AboutViewModel_Factory implements Factory<AboutViewModel> {
  private final Provider<ChatRepository> chatRepositoryProvider;

  public AboutViewModel_Factory(Provider<ChatRepository> chatRepositoryProvider) {
    // The provider is only stored here and is not queried until get() runs.
    this.chatRepositoryProvider = chatRepositoryProvider;
  }

  @Override
  public AboutViewModel get() {
    return newInstance(chatRepositoryProvider.get());
  }

  public static AboutViewModel_Factory create(Provider<ChatRepository> chatRepositoryProvider) {
    return new AboutViewModel_Factory(chatRepositoryProvider);
  }

  public static AboutViewModel newInstance(ChatRepository chatRepository) {
    return new AboutViewModel(chatRepository);
  }
}
