/*
 * Builds GroupProfileViewModel instances for Dagger from seven providers covering the chat
 * repository, API service, token storage, contacts repository, socket manager, keys repository and
 * saved state. The constructor only stores the providers. Each get() call pulls a value from all
 * seven and passes them to newInstance, which invokes the view-model constructor. create() wraps
 * providers into a new factory, and newInstance lets code that already holds the dependencies
 * build the view model directly.
 */
package com.talririx.org.ui.group;

import androidx.lifecycle.SavedStateHandle;

import com.talririx.org.data.api.ApiService;
import com.talririx.org.data.local.TokenStorage;
import com.talririx.org.data.repository.ChatRepository;
import com.talririx.org.data.repository.ContactsRepository;
import com.talririx.org.data.repository.KeysRepository;
import com.talririx.org.data.socket.SocketManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupProfileViewModel_Factory implements Factory<GroupProfileViewModel> {
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  private final Provider<ContactsRepository> contactsRepositoryProvider;

  private final Provider<SocketManager> socketManagerProvider;

  private final Provider<KeysRepository> keysRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Stores the providers without calling them, so no dependency is obtained until get() runs.
   */
  public GroupProfileViewModel_Factory(Provider<ChatRepository> chatRepositoryProvider,
      Provider<ApiService> apiServiceProvider, Provider<TokenStorage> tokenStorageProvider,
      Provider<ContactsRepository> contactsRepositoryProvider,
      Provider<SocketManager> socketManagerProvider, Provider<KeysRepository> keysRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.contactsRepositoryProvider = contactsRepositoryProvider;
    this.socketManagerProvider = socketManagerProvider;
    this.keysRepositoryProvider = keysRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public GroupProfileViewModel get() {
    // All seven providers are queried on every call, in argument order since Java evaluates left
    // to right; if one throws, the later ones are not called and no view model is returned.
    return newInstance(chatRepositoryProvider.get(), apiServiceProvider.get(), tokenStorageProvider.get(), contactsRepositoryProvider.get(), socketManagerProvider.get(), keysRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static GroupProfileViewModel_Factory create(
      Provider<ChatRepository> chatRepositoryProvider, Provider<ApiService> apiServiceProvider,
      Provider<TokenStorage> tokenStorageProvider,
      Provider<ContactsRepository> contactsRepositoryProvider,
      Provider<SocketManager> socketManagerProvider,
      Provider<KeysRepository> keysRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    // Creates a new factory on each call; the providers are kept as given and not invoked here.
    return new GroupProfileViewModel_Factory(chatRepositoryProvider, apiServiceProvider, tokenStorageProvider, contactsRepositoryProvider, socketManagerProvider, keysRepositoryProvider, savedStateHandleProvider);
  }

  public static GroupProfileViewModel newInstance(ChatRepository chatRepository,
      ApiService apiService, TokenStorage tokenStorage, ContactsRepository contactsRepository,
      SocketManager socketManager, KeysRepository keysRepository,
      SavedStateHandle savedStateHandle) {
    // Parameters pass through unchanged and in the constructor's order; a new dependency must be
    // added here, in get(), create() and the fields together.
    return new GroupProfileViewModel(chatRepository, apiService, tokenStorage, contactsRepository, socketManager, keysRepository, savedStateHandle);
  }
}
