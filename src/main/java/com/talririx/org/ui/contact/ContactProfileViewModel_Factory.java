/*
 * Creates ContactProfileViewModel objects for Dagger from three repository providers: user, chat
 * and contacts. Unlike the other factories shown, it needs no saved-state handle. get() resolves
 * each provider and passes the results to newInstance, which calls the constructor. create builds
 * the factory from unresolved providers, so the dependencies are looked up only when a view model
 * is requested.
 */
package com.talririx.org.ui.contact;

import com.talririx.org.data.repository.ChatRepository;
import com.talririx.org.data.repository.ContactsRepository;
import com.talririx.org.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactProfileViewModel_Factory implements Factory<ContactProfileViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<ContactsRepository> contactsRepositoryProvider;

  public ContactProfileViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<ContactsRepository> contactsRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.contactsRepositoryProvider = contactsRepositoryProvider;
  }

  @Override
  public ContactProfileViewModel get() {
    // The user, chat and contacts repositories are resolved in that order for every request.
    return newInstance(userRepositoryProvider.get(), chatRepositoryProvider.get(), contactsRepositoryProvider.get());
  }

  /**
   * This only stores the providers. None of them is queried until get().
   */
  public static ContactProfileViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<ContactsRepository> contactsRepositoryProvider) {
    return new ContactProfileViewModel_Factory(userRepositoryProvider, chatRepositoryProvider, contactsRepositoryProvider);
  }

  /**
   * The arguments go straight to the constructor in the same order, so any change to that
   * constructor must be mirrored here.
   */
  public static ContactProfileViewModel newInstance(UserRepository userRepository,
      ChatRepository chatRepository, ContactsRepository contactsRepository) {
    return new ContactProfileViewModel(userRepository, chatRepository, contactsRepository);
  }
}
