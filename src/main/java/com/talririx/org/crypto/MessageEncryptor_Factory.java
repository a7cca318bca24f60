/*
 * Dagger factory that builds a MessageEncryptor from a KeysRepository supplied by a provider.
 * create wraps the provider, and get resolves it and hands the result to newInstance.
 */
package com.talririx.org.crypto;

import com.talririx.org.data.repository.KeysRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageEncryptor_Factory implements Factory<MessageEncryptor> {
  private final Provider<KeysRepository> keysRepositoryProvider;

  public MessageEncryptor_Factory(Provider<KeysRepository> keysRepositoryProvider) {
    this.keysRepositoryProvider = keysRepositoryProvider;
  }

  @Override
  public MessageEncryptor get() {
    // The repository is fetched on each get call, so whether it is shared is decided by the
    // provider's binding, not by this factory.
    return newInstance(keysRepositoryProvider.get());
  }

  public static MessageEncryptor_Factory create(Provider<KeysRepository> keysRepositoryProvider) {
    return new MessageEncryptor_Factory(keysRepositoryProvider);
  }

  public static MessageEncryptor newInstance(KeysRepository keysRepository) {
    return new MessageEncryptor(keysRepository);
  }
}
