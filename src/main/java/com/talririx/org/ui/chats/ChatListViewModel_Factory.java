/*
 * Builds ChatListViewModel instances for Dagger using the same pattern as the chat screen's
 * factory. Twelve providers are stored at construction. get() resolves each provider once and
 * hands the values to newInstance, which calls the ChatListViewModel constructor. Dependencies are
 * fetched only when a view model is requested, and the factory keeps no state beyond its final
 * provider fields.
 */
package com.talririx.org.ui.chats;

import com.talririx.org.core.ChatReadBus;
import com.talririx.org.core.FoldersChangedBus;
import com.talririx.org.data.local.TokenStorage;
import com.talririx.org.data.repository.BlockedUsersRepository;
import com.talririx.org.data.repository.ChatListCacheRepository;
import com.talririx.org.data.repository.ChatRepository;
import com.talririx.org.data.repository.ContactsRepository;
import com.talririx.org.data.repository.KeysRepository;
import com.talririx.org.data.repository.RecentSearchRepository;
import com.talririx.org.data.repository.UserRepository;
import com.talririx.org.data.socket.OnlineStatusManager;
import com.talririx.org.data.socket.SocketManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatListViewModel_Factory implements Factory<ChatListViewModel> {
  /**
   * Holds Providers rather than instances, so each get() obtains fresh values. All twelve fields
   * are final and assigned once, in the constructor.
   */
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SocketManager> socketManagerProvider;

  private final Provider<FoldersChangedBus> foldersChangedBusProvider;

  private final Provider<ChatReadBus> chatReadBusProvider;

  private final Provider<BlockedUsersRepository> blockedUsersRepositoryProvider;

  private final Provider<RecentSearchRepository> recentSearchRepositoryProvider;

  private final Provider<ContactsRepository> contactsRepositoryProvider;

  private final Provider<KeysRepository> keysRepositoryProvider;

  private final Provider<ChatListCacheRepository> chatListCacheRepositoryProvider;

  private final Provider<OnlineStatusManager> onlineStatusManagerProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  /**
   * Stores the providers without calling them. A null provider is not rejected here; it fails with
   * a NullPointerException on the first get().
   */
  public ChatListViewModel_Factory(Provider<ChatRepository> chatRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SocketManager> socketManagerProvider,
      Provider<FoldersChangedBus> foldersChangedBusProvider,
      Provider<ChatReadBus> chatReadBusProvider,
      Provider<BlockedUsersRepository> blockedUsersRepositoryProvider,
      Provider<RecentSearchRepository> recentSearchRepositoryProvider,
      Provider<ContactsRepository> contactsRepositoryProvider,
      Provider<KeysRepository> keysRepositoryProvider,
      Provider<ChatListCacheRepository> chatListCacheRepositoryProvider,
      Provider<OnlineStatusManager> onlineStatusManagerProvider,
      Provider<TokenStorage> tokenStorageProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.socketManagerProvider = socketManagerProvider;
    this.foldersChangedBusProvider = foldersChangedBusProvider;
    this.chatReadBusProvider = chatReadBusProvider;
    this.blockedUsersRepositoryProvider = blockedUsersRepositoryProvider;
    this.recentSearchRepositoryProvider = recentSearchRepositoryProvider;
    this.contactsRepositoryProvider = contactsRepositoryProvider;
    this.keysRepositoryProvider = keysRepositoryProvider;
    this.chatListCacheRepositoryProvider = chatListCacheRepositoryProvider;
    this.onlineStatusManagerProvider = onlineStatusManagerProvider;
    this.tokenStorageProvider = tokenStorageProvider;
  }

  @Override
  public ChatListViewModel get() {
    // Resolves the twelve providers left to right, starting with the ChatRepository and ending
    // with the TokenStorage, then builds one new view model per call. An exception from any
    // provider propagates and no view model is created.
    return newInstance(chatRepositoryProvider.get(), userRepositoryProvider.get(), socketManagerProvider.get(), foldersChangedBusProvider.get(), chatReadBusProvider.get(), blockedUsersRepositoryProvider.get(), recentSearchRepositoryProvider.get(), contactsRepositoryProvider.get(), keysRepositoryProvider.get(), chatListCacheRepositoryProvider.get(), onlineStatusManagerProvider.get(), tokenStorageProvider.get());
  }

  /**
   * Static counterpart of the constructor with the identical parameter order. It allocates a new
   * factory on each call instead of reusing one.
   */
  public static ChatListViewModel_Factory create(
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SocketManager> socketManagerProvider,
      Provider<FoldersChangedBus> foldersChangedBusProvider,
      Provider<ChatReadBus> chatReadBusProvider,
      Provider<BlockedUsersRepository> blockedUsersRepositoryProvider,
      Provider<RecentSearchRepository> recentSearchRepositoryProvider,
      Provider<ContactsRepository> contactsRepositoryProvider,
      Provider<KeysRepository> keysRepositoryProvider,
      Provider<ChatListCacheRepository> chatListCacheRepositoryProvider,
      Provider<OnlineStatusManager> onlineStatusManagerProvider,
      Provider<TokenStorage> tokenStorageProvider) {
    return new ChatListViewModel_Factory(chatRepositoryProvider, userRepositoryProvider, socketManagerProvider, foldersChangedBusProvider, chatReadBusProvider, blockedUsersRepositoryProvider, recentSearchRepositoryProvider, contactsRepositoryProvider, keysRepositoryProvider, chatListCacheRepositoryProvider, onlineStatusManagerProvider, tokenStorageProvider);
  }

  /**
   * This is the only place ChatListViewModel's constructor is called. Any change to that
   * constructor's parameters must be mirrored here, in get() and in create(). The parameter types
   * are all distinct, so an ordering mistake stops compilation instead of misrouting a dependency.
   */
  public static ChatListViewModel newInstance(ChatRepository chatRepository,
      UserRepository userRepository, SocketManager socketManager,
      FoldersChangedBus foldersChangedBus, ChatReadBus chatReadBus,
      BlockedUsersRepository blockedUsersRepository,
      RecentSearchRepository recentSearchRepository, ContactsRepository contactsRepository,
      KeysRepository keysRepository, ChatListCacheRepository chatListCacheRepository,
      OnlineStatusManager onlineStatusManager, TokenStorage tokenStorage) {
    // Forwards the resolved values unchanged and performs no validation.
    return new ChatListViewModel(chatRepository, userRepository, socketManager, foldersChangedBus, chatReadBus, blockedUsersRepository, recentSearchRepository, contactsRepository, keysRepository, chatListCacheRepository, onlineStatusManager, tokenStorage);
  }
}
