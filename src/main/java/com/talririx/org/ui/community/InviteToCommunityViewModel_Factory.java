/*
 * Creates InviteToCommunityViewModel objects for Dagger. It keeps providers for the chat
 * repository, the API service and the saved-state handle. Each get() call resolves the three
 * providers in that order and builds the view model through newInstance. The static create and
 * newInstance methods let wiring code obtain either the factory or a finished instance.
 */
package com.talririx.org.ui.community;

import androidx.lifecycle.SavedStateHandle;

import com.talririx.org.data.api.ApiService;
import com.talririx.org.data.repository.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InviteToCommunityViewModel_Factory implements Factory<InviteToCommunityViewModel> {
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public InviteToCommunityViewModel_Factory(Provider<ChatRepository> chatRepositoryProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public InviteToCommunityViewModel get() {
    // Resolution happens on every get(), not when the factory is constructed. Providers that fail
    // only surface when a view model is requested.
    return newInstance(chatRepositoryProvider.get(), apiServiceProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * This only wraps the three providers and does not resolve them yet. Null providers are not
   * checked here and would fail later, inside get().
   */
  public static InviteToCommunityViewModel_Factory create(
      Provider<ChatRepository> chatRepositoryProvider, Provider<ApiService> apiServiceProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new InviteToCommunityViewModel_Factory(chatRepositoryProvider, apiServiceProvider, savedStateHandleProvider);
  }

  /**
   * The parameter order, repository before API service, must stay aligned with
   * InviteToCommunityViewModel's constructor.
   */
  public static InviteToCommunityViewModel newInstance(ChatRepository chatRepository,
      ApiService apiService, SavedStateHandle savedStateHandle) {
    return new InviteToCommunityViewModel(chatRepository, apiService, savedStateHandle);
  }
}
