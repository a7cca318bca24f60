/*
 * Builds ChatViewModel instances for Dagger. The constructor stores one javax.inject.Provider for
 * each of the sixteen dependencies and calls none of them. Each get() asks every provider for its
 * current value and passes the values to newInstance, which calls the ChatViewModel constructor.
 * Dependencies are therefore obtained only when a view model is requested, not when the factory is
 * built. Apart from its final provider fields, the factory holds no state.
 */
package com.talririx.org.ui.chat;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.talririx.org.core.ChatReadBus;
import com.talririx.org.data.local.TokenStorage;
import com.talririx.org.data.local.UserPreferences;
import com.talririx.org.data.media.FileDownloader;
import com.talririx.org.data.repository.ChatRepository;
import com.talririx.org.data.repository.ContactPromptDismissalRepository;
import com.talririx.org.data.repository.ContactsRepository;
import com.talririx.org.data.repository.DecryptedCacheRepository;
import com.talririx.org.data.repository.KeysRepository;
import com.talririx.org.data.repository.MessageListCacheRepository;
import com.talririx.org.data.repository.MessageRepository;
import com.talririx.org.data.repository.UserRepository;
import com.talririx.org.data.socket.OnlineStatusManager;
import com.talririx.org.data.socket.SocketManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  /**
   * Each field holds a Provider rather than a resolved value, so every get() fetches dependencies
   * again. All sixteen fields are final and assigned once, in the constructor.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<MessageRepository> messageRepositoryProvider;

  private final Provider<KeysRepository> keysRepositoryProvider;

  private final Provider<SocketManager> socketManagerProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<FileDownloader> fileDownloaderProvider;

  private final Provider<ChatReadBus> chatReadBusProvider;

  private final Provider<ContactsRepository> contactsRepositoryProvider;

  private final Provider<ContactPromptDismissalRepository> contactPromptDismissalRepositoryProvider;

  private final Provider<OnlineStatusManager> onlineStatusManagerProvider;

  private final Provider<DecryptedCacheRepository> decryptedCacheRepositoryProvider;

  private final Provider<MessageListCacheRepository> messageListCacheRepositoryProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  /**
   * Whatever this provider yields is passed through unchanged as ChatViewModel's appContext
   * argument.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  /**
   * The constructor only stores the providers. Its parameter order matches create() and
   * newInstance, so the three lists must be kept in step. A null provider is accepted here but
   * causes a NullPointerException on the first get().
   */
  public ChatViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<KeysRepository> keysRepositoryProvider,
      Provider<SocketManager> socketManagerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<FileDownloader> fileDownloaderProvider, Provider<ChatReadBus> chatReadBusProvider,
      Provider<ContactsRepository> contactsRepositoryProvider,
      Provider<ContactPromptDismissalRepository> contactPromptDismissalRepositoryProvider,
      Provider<OnlineStatusManager> onlineStatusManagerProvider,
      Provider<DecryptedCacheRepository> decryptedCacheRepositoryProvider,
      Provider<MessageListCacheRepository> messageListCacheRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider, Provider<Context> appContextProvider,
      Provider<TokenStorage> tokenStorageProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.keysRepositoryProvider = keysRepositoryProvider;
    this.socketManagerProvider = socketManagerProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.fileDownloaderProvider = fileDownloaderProvider;
    this.chatReadBusProvider = chatReadBusProvider;
    this.contactsRepositoryProvider = contactsRepositoryProvider;
    this.contactPromptDismissalRepositoryProvider = contactPromptDismissalRepositoryProvider;
    this.onlineStatusManagerProvider = onlineStatusManagerProvider;
    this.decryptedCacheRepositoryProvider = decryptedCacheRepositoryProvider;
    this.messageListCacheRepositoryProvider = messageListCacheRepositoryProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.appContextProvider = appContextProvider;
    this.tokenStorageProvider = tokenStorageProvider;
  }

  @Override
  public ChatViewModel get() {
    // Calls get() on each provider exactly once per invocation, left to right, because Java
    // evaluates arguments in order. That fixes the order in which dependencies are obtained: the
    // SavedStateHandle first, the TokenStorage last. Every call returns a new ChatViewModel, since
    // newInstance always uses new. If any provider throws, no view model is built and the
    // exception propagates to the caller.
    return newInstance(savedStateHandleProvider.get(), messageRepositoryProvider.get(), keysRepositoryProvider.get(), socketManagerProvider.get(), userRepositoryProvider.get(), chatRepositoryProvider.get(), fileDownloaderProvider.get(), chatReadBusProvider.get(), contactsRepositoryProvider.get(), contactPromptDismissalRepositoryProvider.get(), onlineStatusManagerProvider.get(), decryptedCacheRepositoryProvider.get(), messageListCacheRepositoryProvider.get(), userPreferencesProvider.get(), appContextProvider.get(), tokenStorageProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the same sixteen providers in the same order. It
   * returns a new factory on every call; unlike the holder-based create() of the key-module
   * factory, it caches nothing.
   */
  public static ChatViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<KeysRepository> keysRepositoryProvider,
      Provider<SocketManager> socketManagerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<FileDownloader> fileDownloaderProvider, Provider<ChatReadBus> chatReadBusProvider,
      Provider<ContactsRepository> contactsRepositoryProvider,
      Provider<ContactPromptDismissalRepository> contactPromptDismissalRepositoryProvider,
      Provider<OnlineStatusManager> onlineStatusManagerProvider,
      Provider<DecryptedCacheRepository> decryptedCacheRepositoryProvider,
      Provider<MessageListCacheRepository> messageListCacheRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider, Provider<Context> appContextProvider,
      Provider<TokenStorage> tokenStorageProvider) {
    return new ChatViewModel_Factory(savedStateHandleProvider, messageRepositoryProvider, keysRepositoryProvider, socketManagerProvider, userRepositoryProvider, chatRepositoryProvider, fileDownloaderProvider, chatReadBusProvider, contactsRepositoryProvider, contactPromptDismissalRepositoryProvider, onlineStatusManagerProvider, decryptedCacheRepositoryProvider, messageListCacheRepositoryProvider, userPreferencesProvider, appContextProvider, tokenStorageProvider);
  }

  /**
   * Builds a ChatViewModel from values that are already resolved, bypassing the providers. This is
   * the only place the constructor is invoked. If ChatViewModel's constructor gains, drops or
   * reorders a parameter, this signature, the argument list below and get() must all change
   * together. Every parameter has a distinct type, so a mismatched order fails to compile rather
   * than silently swapping dependencies.
   */
  public static ChatViewModel newInstance(SavedStateHandle savedStateHandle,
      MessageRepository messageRepository, KeysRepository keysRepository,
      SocketManager socketManager, UserRepository userRepository, ChatRepository chatRepository,
      FileDownloader fileDownloader, ChatReadBus chatReadBus,
      ContactsRepository contactsRepository,
      ContactPromptDismissalRepository contactPromptDismissalRepository,
      OnlineStatusManager onlineStatusManager,
      DecryptedCacheRepository decryptedCacheRepository,
      MessageListCacheRepository messageListCacheRepository, UserPreferences userPreferences,
      Context appContext, TokenStorage tokenStorage) {
    // Passes the arguments straight through with no checks, so a null value reaches ChatViewModel
    // unchanged.
    return new ChatViewModel(savedStateHandle, messageRepository, keysRepository, socketManager, userRepository, chatRepository, fileDownloader, chatReadBus, contactsRepository, contactPromptDismissalRepository, onlineStatusManager, decryptedCacheRepository, messageListCacheRepository, userPreferences, appContext, tokenStorage);
  }
}
