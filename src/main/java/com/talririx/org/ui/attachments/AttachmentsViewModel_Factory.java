/*
 * Creates AttachmentsViewModel objects for Dagger. The constructor and create only store five
 * providers. Each get call asks every provider for a value and hands the results to newInstance in
 * the view model's constructor order. Nothing is cached here, so two get calls build two view
 * models, and whether they share dependencies depends on each provider's own scope.
 */
package com.talririx.org.ui.attachments;

import androidx.lifecycle.SavedStateHandle;

import com.talririx.org.data.api.ApiService;
import com.talririx.org.data.local.TokenStorage;
import com.talririx.org.data.media.FileDownloader;
import com.talririx.org.data.repository.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AttachmentsViewModel_Factory implements Factory<AttachmentsViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<FileDownloader> fileDownloaderProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<TokenStorage> tokenStorageProvider;

  /**
   * Resolved on each get like the other providers, so every view model receives whatever handle
   * this provider returns at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public AttachmentsViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<FileDownloader> fileDownloaderProvider,
      Provider<ChatRepository> chatRepositoryProvider, Provider<TokenStorage> tokenStorageProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.fileDownloaderProvider = fileDownloaderProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.tokenStorageProvider = tokenStorageProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public AttachmentsViewModel get() {
    // Providers are called left to right; if one throws, the later ones are not called and no view
    // model is created.
    return newInstance(apiServiceProvider.get(), fileDownloaderProvider.get(), chatRepositoryProvider.get(), tokenStorageProvider.get(), savedStateHandleProvider.get());
  }

  public static AttachmentsViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<FileDownloader> fileDownloaderProvider,
      Provider<ChatRepository> chatRepositoryProvider, Provider<TokenStorage> tokenStorageProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new AttachmentsViewModel_Factory(apiServiceProvider, fileDownloaderProvider, chatRepositoryProvider, tokenStorageProvider, savedStateHandleProvider);
  }

  /**
   * This is the only place the view model's constructor is called, so a change to its parameters
   * must be made here and in get.
   */
  public static AttachmentsViewModel newInstance(ApiService apiService,
      FileDownloader fileDownloader, ChatRepository chatRepository, TokenStorage tokenStorage,
      SavedStateHandle savedStateHandle) {
    return new AttachmentsViewModel(apiService, fileDownloader, chatRepository, tokenStorage, savedStateHandle);
  }
}
