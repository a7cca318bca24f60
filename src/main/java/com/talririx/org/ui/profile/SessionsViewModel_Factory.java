/*
 * Creates SessionsViewModel objects for Dagger: the factory keeps a SessionsRepository provider,
 * and each get() fetches a repository from it and hands it to newInstance, which constructs a new
 * view model.
 */
package com.talririx.org.ui.profile;

import com.talririx.org.data.repository.SessionsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionsViewModel_Factory implements Factory<SessionsViewModel> {
  private final Provider<SessionsRepository> sessionsRepositoryProvider;

  public SessionsViewModel_Factory(Provider<SessionsRepository> sessionsRepositoryProvider) {
    this.sessionsRepositoryProvider = sessionsRepositoryProvider;
  }

  @Override
  public SessionsViewModel get() {
    return newInstance(sessionsRepositoryProvider.get());
  }

  public static SessionsViewModel_Factory create(
      Provider<SessionsRepository> sessionsRepositoryProvider) {
    return new SessionsViewModel_Factory(sessionsRepositoryProvider);
  }

  /**
   * newInstance takes the repository itself, so a caller can build the view model without any
   * provider.
   */
  public static SessionsViewModel newInstance(SessionsRepository sessionsRepository) {
    return new SessionsViewModel(sessionsRepository);
  }
}
