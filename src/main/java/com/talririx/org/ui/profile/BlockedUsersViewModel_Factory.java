/*
 * Supplies BlockedUsersViewModel objects: the constructor and create() only store the
 * BlockedUsersRepository provider, and get() queries it at call time and passes the repository to
 * newInstance, which builds a new view model on every call.
 */
package com.talririx.org.ui.profile;

import com.talririx.org.data.repository.BlockedUsersRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BlockedUsersViewModel_Factory implements Factory<BlockedUsersViewModel> {
  private final Provider<BlockedUsersRepository> blockedUsersRepositoryProvider;

  public BlockedUsersViewModel_Factory(
      Provider<BlockedUsersRepository> blockedUsersRepositoryProvider) {
    this.blockedUsersRepositoryProvider = blockedUsersRepositoryProvider;
  }

  @Override
  public BlockedUsersViewModel get() {
    // Because the provider is queried here and not in the constructor, whether two view models
    // share a repository depends on how that provider is scoped.
    return newInstance(blockedUsersRepositoryProvider.get());
  }

  public static BlockedUsersViewModel_Factory create(
      Provider<BlockedUsersRepository> blockedUsersRepositoryProvider) {
    return new BlockedUsersViewModel_Factory(blockedUsersRepositoryProvider);
  }

  public static BlockedUsersViewModel newInstance(BlockedUsersRepository blockedUsersRepository) {
    return new BlockedUsersViewModel(blockedUsersRepository);
  }
}
