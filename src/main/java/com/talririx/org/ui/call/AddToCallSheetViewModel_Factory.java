/*
 * Creates AddToCallSheetViewModel objects for Dagger from a single chat repository provider. The
 * provider is stored at construction and only called inside get, so each get builds a fresh view
 * model.
 */
package com.talririx.org.ui.call;

import com.talririx.org.data.repository.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddToCallSheetViewModel_Factory implements Factory<AddToCallSheetViewModel> {
  private final Provider<ChatRepository> chatRepositoryProvider;

  public AddToCallSheetViewModel_Factory(Provider<ChatRepository> chatRepositoryProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
  }

  @Override
  public AddToCallSheetViewModel get() {
    // The provider is called each time, so view models share a repository only if that provider is
    // scoped.
    return newInstance(chatRepositoryProvider.get());
  }

  public static AddToCallSheetViewModel_Factory create(
      Provider<ChatRepository> chatRepositoryProvider) {
    return new AddToCallSheetViewModel_Factory(chatRepositoryProvider);
  }

  public static AddToCallSheetViewModel newInstance(ChatRepository chatRepository) {
    return new AddToCallSheetViewModel(chatRepository);
  }
}
