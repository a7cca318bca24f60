/*
 * Creates AddContactViewModel objects for Dagger from a saved-state provider and a
 * contacts-repository provider. get() resolves both and forwards them to newInstance.
 */
package com.talririx.org.ui.contact;

import androidx.lifecycle.SavedStateHandle;

import com.talririx.org.data.repository.ContactsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddContactViewModel_Factory implements Factory<AddContactViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ContactsRepository> contactsRepositoryProvider;

  public AddContactViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ContactsRepository> contactsRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contactsRepositoryProvider = contactsRepositoryProvider;
  }

  @Override
  public AddContactViewModel get() {
    // The saved-state handle comes first here, unlike the other factories nearby, because it
    // mirrors AddContactViewModel's own constructor order.
    return newInstance(savedStateHandleProvider.get(), contactsRepositoryProvider.get());
  }

  public static AddContactViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ContactsRepository> contactsRepositoryProvider) {
    return new AddContactViewModel_Factory(savedStateHandleProvider, contactsRepositoryProvider);
  }

  /**
   * Swapping the arguments will not compile, because the two parameters have different types. The
   * order still has to follow the constructor's signature.
   */
  public static AddContactViewModel newInstance(SavedStateHandle savedStateHandle,
      ContactsRepository contactsRepository) {
    return new AddContactViewModel(savedStateHandle, contactsRepository);
  }
}
