/*
 * Builds SessionViewModel instances for Dagger from eight dependency providers. The constructor or
 * the static create stores the providers. Each get call then asks every provider for a value and
 * passes the results to newInstance, which calls the SessionViewModel constructor. Providers are
 * kept rather than values, so what each get receives depends on how each provider is scoped.
 */
package com.talririx.org.ui.session;

import com.talririx.org.core.AuthEventBus;
import com.talririx.org.data.local.TokenStorage;
import com.talririx.org.data.repository.AuthRepository;
import com.talririx.org.data.repository.ChatListCacheRepository;
import com.talririx.org.data.repository.DecryptedCacheRepository;
import com.talririx.org.data.repository.KeysRepository;
import com.talririx.org.data.repository.MessageListCacheRepository;
import com.talririx.org.data.socket.SocketManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionViewModel_Factory implements Factory<SessionViewModel> {
  /**
   * Providers are held here and queried on each get rather than resolved once, so resolving a
   * dependency waits until a view model is requested.
   */
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<KeysRepository> keysRepositoryProvider;

  private final Provider<SocketManager> socketManagerProvider;

  private final Provider<AuthEventBus> authEventBusProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  private final Provider<MessageListCacheRepository> messageListCacheRepositoryProvider;

  private final Provider<ChatListCacheRepository> chatListCacheRepositoryProvider;

  private final Provider<DecryptedCacheRepository> decryptedCacheRepositoryProvider;

  public SessionViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<KeysRepository> keysRepositoryProvider,
      Provider<SocketManager> socketManagerProvider, Provider<AuthEventBus> authEventBusProvider,
      Provider<TokenStorage> tokenStorageProvider,
      Provider<MessageListCacheRepository> messageListCacheRepositoryProvider,
      Provider<ChatListCacheRepository> chatListCacheRepositoryProvider,
      Provider<DecryptedCacheRepository> decryptedCacheRepositoryProvider) {
    // Stores each provider without calling it and without null checks, so a null provider only
    // fails later, inside get, with a NullPointerException.
    this.authRepositoryProvider = authRepositoryProvider;
    this.keysRepositoryProvider = keysRepositoryProvider;
    this.socketManagerProvider = socketManagerProvider;
    this.authEventBusProvider = authEventBusProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.messageListCacheRepositoryProvider = messageListCacheRepositoryProvider;
    this.chatListCacheRepositoryProvider = chatListCacheRepositoryProvider;
    this.decryptedCacheRepositoryProvider = decryptedCacheRepositoryProvider;
  }

  /**
   * Java evaluates arguments left to right, so providers are asked in order from authRepository
   * through decryptedCacheRepository. If one throws, no view model is built and the providers
   * after it are never asked.
   */
  @Override
  public SessionViewModel get() {
    return newInstance(authRepositoryProvider.get(), keysRepositoryProvider.get(), socketManagerProvider.get(), authEventBusProvider.get(), tokenStorageProvider.get(), messageListCacheRepositoryProvider.get(), chatListCacheRepositoryProvider.get(), decryptedCacheRepositoryProvider.get());
  }

  /**
   * Static equivalent of the constructor: each call returns a new factory that shares the given
   * providers.
   */
  public static SessionViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<KeysRepository> keysRepositoryProvider,
      Provider<SocketManager> socketManagerProvider, Provider<AuthEventBus> authEventBusProvider,
      Provider<TokenStorage> tokenStorageProvider,
      Provider<MessageListCacheRepository> messageListCacheRepositoryProvider,
      Provider<ChatListCacheRepository> chatListCacheRepositoryProvider,
      Provider<DecryptedCacheRepository> decryptedCacheRepositoryProvider) {
    return new SessionViewModel_Factory(authRepositoryProvider, keysRepositoryProvider, socketManagerProvider, authEventBusProvider, tokenStorageProvider, messageListCacheRepositoryProvider, chatListCacheRepositoryProvider, decryptedCacheRepositoryProvider);
  }

  /**
   * Builds a view model straight from already resolved values, so callers that hold the
   * dependencies can skip the providers. get also goes through here, which keeps a single
   * construction path.
   */
  public static SessionViewModel newInstance(AuthRepository authRepository,
      KeysRepository keysRepository, SocketManager socketManager, AuthEventBus authEventBus,
      TokenStorage tokenStorage, MessageListCacheRepository messageListCacheRepository,
      ChatListCacheRepository chatListCacheRepository,
      DecryptedCacheRepository decryptedCacheRepository) {
    return new SessionViewModel(authRepository, keysRepository, socketManager, authEventBus, tokenStorage, messageListCacheRepository, chatListCacheRepository, decryptedCacheRepository);
  }
}
