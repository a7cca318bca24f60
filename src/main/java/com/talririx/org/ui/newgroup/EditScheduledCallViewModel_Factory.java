/*
 * Creates EditScheduledCallViewModel objects from three providers: the API service, the chat
 * repository and the saved-state handle. On every call, get() fetches one value from each provider
 * and hands them, in that fixed order, to newInstance, which calls the constructor. create() only
 * wraps the providers, and every get() call returns a new view model.
 */
package com.talririx.org.ui.newgroup;

import androidx.lifecycle.SavedStateHandle;

import com.talririx.org.data.api.ApiService;
import com.talririx.org.data.repository.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditScheduledCallViewModel_Factory implements Factory<EditScheduledCallViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public EditScheduledCallViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public EditScheduledCallViewModel get() {
    // The argument order must match newInstance and the view model constructor. Java evaluates the
    // three get() calls left to right, so dependencies are resolved in this order.
    return newInstance(apiServiceProvider.get(), chatRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static EditScheduledCallViewModel_Factory create(
      Provider<ApiService> apiServiceProvider, Provider<ChatRepository> chatRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new EditScheduledCallViewModel_Factory(apiServiceProvider, chatRepositoryProvider, savedStateHandleProvider);
  }

  public static EditScheduledCallViewModel newInstance(ApiService apiService,
      ChatRepository chatRepository, SavedStateHandle savedStateHandle) {
    return new EditScheduledCallViewModel(apiService, chatRepository, savedStateHandle);
  }
}
