/*
 * Wires the whole app's object graph by hand with Dagger and Hilt. A chain of nested components
 * mirrors the Android scopes: singleton, activity-retained, activity, view model, fragment, view
 * and service. Each component holds a reference to its parents so it can reach their objects. The
 * singleton component builds every app-wide object lazily through one switch-based provider class
 * and caches each one behind DoubleCheck. View models are built by a per-view-model component that
 * mixes those singletons with its own SavedStateHandle. Activities and view models find one
 * another through two class-keyed maps built from class-name strings.
 */
package com.talririx.org.core;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.talririx.org.MainActivity;
import com.talririx.org.MainActivity_MembersInjector;
import com.talririx.org.crypto.DecryptedCacheCipher;
import com.talririx.org.crypto.MessageEncryptor;
import com.talririx.org.crypto.MessageSealer;
import com.talririx.org.data.api.ApiService;
import com.talririx.org.data.api.interceptors.AuthInterceptor;
import com.talririx.org.data.api.interceptors.ClientInfoInterceptor;
import com.talririx.org.data.api.interceptors.TokenAuthenticator;
import com.talririx.org.data.call.CallManager;
import com.talririx.org.data.fcm.CallActionReceiver;
import com.talririx.org.data.fcm.CallActionReceiver_MembersInjector;
import com.talririx.org.data.fcm.FcmTokenManager;
import com.talririx.org.data.fcm.MessageActionReceiver;
import com.talririx.org.data.fcm.MessageActionReceiver_MembersInjector;
import com.talririx.org.data.local.PrivateKeyStorage;
import com.talririx.org.data.local.TokenStorage;
import com.talririx.org.data.local.UserPreferences;
import com.talririx.org.data.local.db.AppDatabase;
import com.talririx.org.data.local.db.ChatListCacheDao;
import com.talririx.org.data.local.db.DecryptedMediaCacheDao;
import com.talririx.org.data.local.db.DecryptedMessageCacheDao;
import com.talririx.org.data.local.db.DismissedContactPromptDao;
import com.talririx.org.data.local.db.MessageCacheDao;
import com.talririx.org.data.local.db.RecentSearchDao;
import com.talririx.org.data.media.EncryptedMediaFetcher;
import com.talririx.org.data.media.FileDownloader;
import com.talririx.org.data.repository.AuthRepository;
import com.talririx.org.data.repository.BlockedUsersRepository;
import com.talririx.org.data.repository.CallRepository;
import com.talririx.org.data.repository.ChatListCacheRepository;
import com.talririx.org.data.repository.ChatRepository;
import com.talririx.org.data.repository.CloudPasswordRepository;
import com.talririx.org.data.repository.ContactPromptDismissalRepository;
import com.talririx.org.data.repository.ContactsRepository;
import com.talririx.org.data.repository.DataStorageRepository;
import com.talririx.org.data.repository.DecryptedCacheRepository;
import com.talririx.org.data.repository.KeysRepository;
import com.talririx.org.data.repository.MessageListCacheRepository;
import com.talririx.org.data.repository.MessageRepository;
import com.talririx.org.data.repository.RecentSearchRepository;
import com.talririx.org.data.repository.SessionsRepository;
import com.talririx.org.data.repository.UpdateRepository;
import com.talririx.org.data.repository.UserRepository;
import com.talririx.org.data.socket.OnlineStatusManager;
import com.talririx.org.data.socket.SocketManager;
import com.talririx.org.data.update.UpdateManager;
import com.talririx.org.data.voice.VoiceChannelManager;
import com.talririx.org.di.NetworkModule_ProvideApiServiceFactory;
import com.talririx.org.di.NetworkModule_ProvideLoggingInterceptorFactory;
import com.talririx.org.di.NetworkModule_ProvideMoshiFactory;
import com.talririx.org.di.NetworkModule_ProvideOkHttpClientFactory;
import com.talririx.org.di.NetworkModule_ProvideRefreshOkHttpClientFactory;
import com.talririx.org.di.NetworkModule_ProvideRefreshRetrofitFactory;
import com.talririx.org.di.NetworkModule_ProvideRetrofitFactory;
import com.talririx.org.di.StorageModule_ProvideAppDatabaseFactory;
import com.talririx.org.di.StorageModule_ProvideChatListCacheDaoFactory;
import com.talririx.org.di.StorageModule_ProvideDecryptedMediaCacheDaoFactory;
import com.talririx.org.di.StorageModule_ProvideDecryptedMessageCacheDaoFactory;
import com.talririx.org.di.StorageModule_ProvideDismissedContactPromptDaoFactory;
import com.talririx.org.di.StorageModule_ProvideMessageCacheDaoFactory;
import com.talririx.org.di.StorageModule_ProvideRecentSearchDaoFactory;
import com.talririx.org.ui.attachments.AttachmentsViewModel;
import com.talririx.org.ui.attachments.AttachmentsViewModel_HiltModules;
import com.talririx.org.ui.auth.LoginViewModel;
import com.talririx.org.ui.auth.LoginViewModel_HiltModules;
import com.talririx.org.ui.auth.OtpViewModel;
import com.talririx.org.ui.auth.OtpViewModel_HiltModules;
import com.talririx.org.ui.auth.PasswordViewModel;
import com.talririx.org.ui.auth.PasswordViewModel_HiltModules;
import com.talririx.org.ui.call.AddToCallSheetViewModel;
import com.talririx.org.ui.call.AddToCallSheetViewModel_HiltModules;
import com.talririx.org.ui.call.CallViewModel;
import com.talririx.org.ui.call.CallViewModel_HiltModules;
import com.talririx.org.ui.chat.ChatViewModel;
import com.talririx.org.ui.chat.ChatViewModel_HiltModules;
import com.talririx.org.ui.chats.ChatListViewModel;
import com.talririx.org.ui.chats.ChatListViewModel_HiltModules;
import com.talririx.org.ui.community.ChannelChatViewModel;
import com.talririx.org.ui.community.ChannelChatViewModel_HiltModules;
import com.talririx.org.ui.community.CommunityViewModel;
import com.talririx.org.ui.community.CommunityViewModel_HiltModules;
import com.talririx.org.ui.community.InviteToCommunityViewModel;
import com.talririx.org.ui.community.InviteToCommunityViewModel_HiltModules;
import com.talririx.org.ui.contact.AddContactViewModel;
import com.talririx.org.ui.contact.AddContactViewModel_HiltModules;
import com.talririx.org.ui.contact.ContactProfileViewModel;
import com.talririx.org.ui.contact.ContactProfileViewModel_HiltModules;
import com.talririx.org.ui.folders.FolderItemsViewModel;
import com.talririx.org.ui.folders.FolderItemsViewModel_HiltModules;
import com.talririx.org.ui.folders.FoldersViewModel;
import com.talririx.org.ui.folders.FoldersViewModel_HiltModules;
import com.talririx.org.ui.forward.ForwardViewModel;
import com.talririx.org.ui.forward.ForwardViewModel_HiltModules;
import com.talririx.org.ui.group.AddParticipantsViewModel;
import com.talririx.org.ui.group.AddParticipantsViewModel_HiltModules;
import com.talririx.org.ui.group.GroupProfileViewModel;
import com.talririx.org.ui.group.GroupProfileViewModel_HiltModules;
import com.talririx.org.ui.newchat.NewChatViewModel;
import com.talririx.org.ui.newchat.NewChatViewModel_HiltModules;
import com.talririx.org.ui.newgroup.EditScheduledCallViewModel;
import com.talririx.org.ui.newgroup.EditScheduledCallViewModel_HiltModules;
import com.talririx.org.ui.newgroup.NewGroupParticipantsViewModel;
import com.talririx.org.ui.newgroup.NewGroupParticipantsViewModel_HiltModules;
import com.talririx.org.ui.newgroup.NewGroupSettingsViewModel;
import com.talririx.org.ui.newgroup.NewGroupSettingsViewModel_HiltModules;
import com.talririx.org.ui.newgroup.ScheduleCallSettingsViewModel;
import com.talririx.org.ui.newgroup.ScheduleCallSettingsViewModel_HiltModules;
import com.talririx.org.ui.profile.AboutViewModel;
import com.talririx.org.ui.profile.AboutViewModel_HiltModules;
import com.talririx.org.ui.profile.AppearanceViewModel;
import com.talririx.org.ui.profile.AppearanceViewModel_HiltModules;
import com.talririx.org.ui.profile.BlockedUsersViewModel;
import com.talririx.org.ui.profile.BlockedUsersViewModel_HiltModules;
import com.talririx.org.ui.profile.CloudPasswordViewModel;
import com.talririx.org.ui.profile.CloudPasswordViewModel_HiltModules;
import com.talririx.org.ui.profile.DataStorageViewModel;
import com.talririx.org.ui.profile.DataStorageViewModel_HiltModules;
import com.talririx.org.ui.profile.NotificationsViewModel;
import com.talririx.org.ui.profile.NotificationsViewModel_HiltModules;
import com.talririx.org.ui.profile.PrivacyViewModel;
import com.talririx.org.ui.profile.PrivacyViewModel_HiltModules;
import com.talririx.org.ui.profile.ProfileViewModel;
import com.talririx.org.ui.profile.ProfileViewModel_HiltModules;
import com.talririx.org.ui.profile.SessionsViewModel;
import com.talririx.org.ui.profile.SessionsViewModel_HiltModules;
import com.talririx.org.ui.session.SessionViewModel;
import com.talririx.org.ui.session.SessionViewModel_HiltModules;
import com.talririx.org.ui.update.UpdateViewModel;
import com.talririx.org.ui.update.UpdateViewModel_HiltModules;
import com.talririx.org.ui.voice.VoiceChannelViewModel;
import com.talririx.org.ui.voice.VoiceChannelViewModel_HiltModules;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.squareup.moshi.Moshi;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * Outer holder for the component implementations; its private constructor means it is never
 * instantiated, and the only entry point is the static builder() below, whose result is the root
 * singleton component.
 */
public final class DaggerTalririxApplication_HiltComponents_SingletonC {
  private DaggerTalririxApplication_HiltComponents_SingletonC() {
  }

  /**
   * Returns a fresh builder each call; callers must set the application context module before
   * build(), or build() throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one required module for the root component; setters return this so calls can be
   * chained, and build() may be called more than once, each call yielding a separate graph with
   * its own singletons.
   */
  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called; build() checks this field and
     * refuses to continue while it is still null.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Rejects null at once with a NullPointerException, so a missing module is reported here
     * rather than later when some binding first asks for the application context.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Throws IllegalStateException if the module was never set; otherwise hands it to
     * SingletonCImpl, whose constructor sets up every app-wide provider before returning.
     */
    public TalririxApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Root component for app-wide objects: one cached provider per binding, DAO accessors that read
   * from the shared database, member injection for the application and two broadcast receivers,
   * and factories for the retained-activity and service child components.
   */
  private static final class SingletonCImpl extends TalririxApplication_HiltComponents.SingletonC {
    /**
     * Source of the application Context; every case that needs a Context reads it through
     * ApplicationContextModule_ProvideContextFactory with this module.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Alias of this, handed to each SwitchingProvider and each child builder so they can reach the
     * provider fields below after construction finishes.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Each provider field below is assigned exactly once in initialize or initialize2 and wrapped
     * in DoubleCheck, so the first get() builds the object and every later get() returns that same
     * instance for the life of this component.
     */
    private Provider<HttpLoggingInterceptor> provideLoggingInterceptorProvider;

    private Provider<TokenStorage> tokenStorageProvider;

    private Provider<AuthInterceptor> authInterceptorProvider;

    private Provider<UserPreferences> userPreferencesProvider;

    private Provider<ClientInfoInterceptor> clientInfoInterceptorProvider;

    private Provider<AuthEventBus> authEventBusProvider;

    /**
     * Second OkHttpClient binding, kept apart from provideOkHttpClientProvider; it is built from
     * the logging interceptor alone, with no auth interceptor, client-info interceptor or
     * authenticator passed in.
     */
    private Provider<OkHttpClient> provideRefreshOkHttpClientProvider;

    private Provider<Moshi> provideMoshiProvider;

    /**
     * Retrofit built on the second OkHttpClient; it is handed to TokenAuthenticator as a provider,
     * not as a built object, so it is only created when the authenticator first asks for it.
     */
    private Provider<Retrofit> provideRefreshRetrofitProvider;

    private Provider<TokenAuthenticator> tokenAuthenticatorProvider;

    /**
     * Main OkHttpClient shared by the main Retrofit, the media fetcher factory and FileDownloader,
     * so all three use the same interceptors and authenticator.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<Retrofit> provideRetrofitProvider;

    private Provider<ApiService> provideApiServiceProvider;

    private Provider<PrivateKeyStorage> privateKeyStorageProvider;

    private Provider<KeysRepository> keysRepositoryProvider;

    /**
     * Single database instance; each DAO accessor method below reads through this provider, so
     * every DAO comes from the same AppDatabase.
     */
    private Provider<AppDatabase> provideAppDatabaseProvider;

    private Provider<DecryptedCacheCipher> decryptedCacheCipherProvider;

    private Provider<DecryptedCacheRepository> decryptedCacheRepositoryProvider;

    /**
     * Provider for EncryptedMediaFetcher.Factory under switch id 0; the application receives the
     * built factory during member injection.
     */
    private Provider<EncryptedMediaFetcher.Factory> factoryProvider;

    private Provider<CallRepository> callRepositoryProvider;

    private Provider<SocketManager> socketManagerProvider;

    private Provider<CallManager> callManagerProvider;

    /**
     * FcmTokenManager is built with a Lazy wrapper around the keys repository, so creating it does
     * not force KeysRepository and its network chain to be built.
     */
    private Provider<FcmTokenManager> fcmTokenManagerProvider;

    private Provider<NavigationEventBus> navigationEventBusProvider;

    private Provider<ChatRepository> chatRepositoryProvider;

    private Provider<ContactsRepository> contactsRepositoryProvider;

    private Provider<FileDownloader> fileDownloaderProvider;

    private Provider<BlockedUsersRepository> blockedUsersRepositoryProvider;

    private Provider<UserRepository> userRepositoryProvider;

    private Provider<FoldersChangedBus> foldersChangedBusProvider;

    private Provider<ChatReadBus> chatReadBusProvider;

    private Provider<RecentSearchRepository> recentSearchRepositoryProvider;

    private Provider<ChatListCacheRepository> chatListCacheRepositoryProvider;

    private Provider<OnlineStatusManager> onlineStatusManagerProvider;

    private Provider<MessageEncryptor> messageEncryptorProvider;

    private Provider<MessageSealer> messageSealerProvider;

    private Provider<MessageRepository> messageRepositoryProvider;

    private Provider<ContactPromptDismissalRepository> contactPromptDismissalRepositoryProvider;

    private Provider<MessageListCacheRepository> messageListCacheRepositoryProvider;

    private Provider<CloudPasswordRepository> cloudPasswordRepositoryProvider;

    private Provider<DataStorageRepository> dataStorageRepositoryProvider;

    private Provider<AuthRepository> authRepositoryProvider;

    private Provider<SessionsRepository> sessionsRepositoryProvider;

    private Provider<UpdateManager> updateManagerProvider;

    private Provider<UpdateRepository> updateRepositoryProvider;

    private Provider<VoiceChannelManager> voiceChannelManagerProvider;

    /**
     * Both initialize halves must run before any get(), because each SwitchingProvider reads its
     * sibling provider fields only when get() runs; nothing calls get() here, so the graph stays
     * unbuilt until first use.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);

    }

    /**
     * No caching here: each call asks the storage module again for the recent-search DAO from the
     * cached database, and only RecentSearchRepository (case 31) calls it, once, since that
     * repository is itself cached.
     */
    private RecentSearchDao recentSearchDao() {
      return StorageModule_ProvideRecentSearchDaoFactory.provideRecentSearchDao(provideAppDatabaseProvider.get());
    }

    /**
     * Called once, from ChatListCacheRepository (case 32); the database comes from the shared
     * provider, so the first call may also open AppDatabase through case 17.
     */
    private ChatListCacheDao chatListCacheDao() {
      return StorageModule_ProvideChatListCacheDaoFactory.provideChatListCacheDao(provideAppDatabaseProvider.get());
    }

    /**
     * Used when building DecryptedCacheRepository (case 16), together with the media cache DAO;
     * because that repository is cached, this runs once per component.
     */
    private DecryptedMessageCacheDao decryptedMessageCacheDao() {
      return StorageModule_ProvideDecryptedMessageCacheDaoFactory.provideDecryptedMessageCacheDao(provideAppDatabaseProvider.get());
    }

    /**
     * Called from two places, DecryptedCacheRepository (case 16) and DataStorageRepository (case
     * 40); each call asks the storage module again, and this class does not cache the result.
     */
    private DecryptedMediaCacheDao decryptedMediaCacheDao() {
      return StorageModule_ProvideDecryptedMediaCacheDaoFactory.provideDecryptedMediaCacheDao(provideAppDatabaseProvider.get());
    }

    /**
     * Feeds MessageListCacheRepository (case 38), which also takes Moshi and the decrypted cache
     * repository.
     */
    private MessageCacheDao messageCacheDao() {
      return StorageModule_ProvideMessageCacheDaoFactory.provideMessageCacheDao(provideAppDatabaseProvider.get());
    }

    /**
     * Feeds ContactPromptDismissalRepository (case 37), its only caller here.
     */
    private DismissedContactPromptDao dismissedContactPromptDao() {
      return StorageModule_ProvideDismissedContactPromptDaoFactory.provideDismissedContactPromptDao(provideAppDatabaseProvider.get());
    }

    /**
     * Assigns the first 25 singleton providers; the ids passed to SwitchingProvider are switch
     * keys, not build order, so the order of these assignments can change freely as long as each
     * id still matches its case.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Id 2 is assigned before id 4 and id 3 even though AuthInterceptor (3) needs TokenStorage
      // (4); this works because dependencies are looked up through the fields only when get()
      // runs, not here.
      this.provideLoggingInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<HttpLoggingInterceptor>(singletonCImpl, 2));
      this.tokenStorageProvider = DoubleCheck.provider(new SwitchingProvider<TokenStorage>(singletonCImpl, 4));
      this.authInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<AuthInterceptor>(singletonCImpl, 3));
      this.userPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<UserPreferences>(singletonCImpl, 6));
      this.clientInfoInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<ClientInfoInterceptor>(singletonCImpl, 5));
      this.authEventBusProvider = DoubleCheck.provider(new SwitchingProvider<AuthEventBus>(singletonCImpl, 8));
      // Ids 10, 11 and 9 make up the token-refresh chain: case 9 builds the refresh Retrofit from
      // the refresh client (10) and Moshi (11).
      this.provideRefreshOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 10));
      this.provideMoshiProvider = DoubleCheck.provider(new SwitchingProvider<Moshi>(singletonCImpl, 11));
      this.provideRefreshRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 9));
      // TokenAuthenticator (id 7) depends on TokenStorage, AuthEventBus and the refresh Retrofit
      // provider; the main client (id 1) depends on it, so building the main client builds the
      // authenticator but not the refresh Retrofit.
      this.tokenAuthenticatorProvider = DoubleCheck.provider(new SwitchingProvider<TokenAuthenticator>(singletonCImpl, 7));
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 1));
      this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 14));
      this.provideApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<ApiService>(singletonCImpl, 13));
      this.privateKeyStorageProvider = DoubleCheck.provider(new SwitchingProvider<PrivateKeyStorage>(singletonCImpl, 15));
      this.keysRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<KeysRepository>(singletonCImpl, 12));
      this.provideAppDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(singletonCImpl, 17));
      this.decryptedCacheCipherProvider = DoubleCheck.provider(new SwitchingProvider<DecryptedCacheCipher>(singletonCImpl, 18));
      this.decryptedCacheRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DecryptedCacheRepository>(singletonCImpl, 16));
      // Id 0 is the first case in the switch; its get() pulls in the main client, KeysRepository,
      // DecryptedCacheRepository and UserPreferences, so the first call builds a large part of the
      // network and storage graph at once.
      this.factoryProvider = DoubleCheck.provider(new SwitchingProvider<EncryptedMediaFetcher.Factory>(singletonCImpl, 0));
      this.callRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<CallRepository>(singletonCImpl, 20));
      this.socketManagerProvider = DoubleCheck.provider(new SwitchingProvider<SocketManager>(singletonCImpl, 21));
      this.callManagerProvider = DoubleCheck.provider(new SwitchingProvider<CallManager>(singletonCImpl, 19));
      this.fcmTokenManagerProvider = DoubleCheck.provider(new SwitchingProvider<FcmTokenManager>(singletonCImpl, 22));
      this.navigationEventBusProvider = DoubleCheck.provider(new SwitchingProvider<NavigationEventBus>(singletonCImpl, 23));
      // ChatRepository (24) needs only ApiService; most repositories in the next half follow the
      // same pattern.
      this.chatRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ChatRepository>(singletonCImpl, 24));
    }

    /**
     * Second half of the singleton setup, ids 25 to 45; it is split from initialize only by size,
     * and both halves write fields of the same object before any provider is read.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.contactsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ContactsRepository>(singletonCImpl, 25));
      this.fileDownloaderProvider = DoubleCheck.provider(new SwitchingProvider<FileDownloader>(singletonCImpl, 26));
      this.blockedUsersRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BlockedUsersRepository>(singletonCImpl, 27));
      this.userRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserRepository>(singletonCImpl, 28));
      this.foldersChangedBusProvider = DoubleCheck.provider(new SwitchingProvider<FoldersChangedBus>(singletonCImpl, 29));
      this.chatReadBusProvider = DoubleCheck.provider(new SwitchingProvider<ChatReadBus>(singletonCImpl, 30));
      this.recentSearchRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<RecentSearchRepository>(singletonCImpl, 31));
      this.chatListCacheRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ChatListCacheRepository>(singletonCImpl, 32));
      this.onlineStatusManagerProvider = DoubleCheck.provider(new SwitchingProvider<OnlineStatusManager>(singletonCImpl, 33));
      // MessageRepository (34) depends on MessageEncryptor (35) and MessageSealer (36); as in the
      // first half, the three fields can be assigned in any order because nothing is built yet.
      this.messageEncryptorProvider = DoubleCheck.provider(new SwitchingProvider<MessageEncryptor>(singletonCImpl, 35));
      this.messageSealerProvider = DoubleCheck.provider(new SwitchingProvider<MessageSealer>(singletonCImpl, 36));
      this.messageRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MessageRepository>(singletonCImpl, 34));
      this.contactPromptDismissalRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ContactPromptDismissalRepository>(singletonCImpl, 37));
      this.messageListCacheRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MessageListCacheRepository>(singletonCImpl, 38));
      this.cloudPasswordRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<CloudPasswordRepository>(singletonCImpl, 39));
      this.dataStorageRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DataStorageRepository>(singletonCImpl, 40));
      this.authRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthRepository>(singletonCImpl, 41));
      this.sessionsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SessionsRepository>(singletonCImpl, 42));
      // UpdateRepository (44) is assigned before UpdateManager (43) that uses it; the order has no
      // effect, since case 43 reads updateRepositoryProvider only when get() runs.
      this.updateRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UpdateRepository>(singletonCImpl, 44));
      this.updateManagerProvider = DoubleCheck.provider(new SwitchingProvider<UpdateManager>(singletonCImpl, 43));
      this.voiceChannelManagerProvider = DoubleCheck.provider(new SwitchingProvider<VoiceChannelManager>(singletonCImpl, 45));
    }

    /**
     * Entry point Hilt uses on the application object; it delegates to the private helper, which
     * sets three fields in a fixed order.
     */
    @Override
    public void injectTalririxApplication(TalririxApplication talririxApplication) {
      injectTalririxApplication2(talririxApplication);
    }

    /**
     * Member injection for the call-action receiver; receivers are not built by this graph, so
     * their fields are filled after the platform creates them.
     */
    @Override
    public void injectCallActionReceiver(CallActionReceiver callActionReceiver) {
      injectCallActionReceiver2(callActionReceiver);
    }

    /**
     * Member injection for the message-action receiver, which receives only ApiService.
     */
    @Override
    public void injectMessageActionReceiver(MessageActionReceiver messageActionReceiver) {
      injectMessageActionReceiver2(messageActionReceiver);
    }

    /**
     * Returns an empty immutable set on each call, so no Boolean value is contributed to this
     * multibinding by this component.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    /**
     * Each call returns a new builder tied to this root; Hilt sets the SavedStateHandleHolder and
     * calls build() to get one retained component per activity that survives configuration
     * changes.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * New service builder per call; the resulting ServiceCImpl only links back to this root and
     * injects nothing itself.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Exposes the cached NavigationEventBus (id 23), the same instance MainActivity receives, so
     * code holding this component and the activity share one bus.
     */
    @Override
    public NavigationEventBus navigationEventBus() {
      return navigationEventBusProvider.get();
    }

    /**
     * Sets the media fetcher factory, CallManager and FcmTokenManager on the application; getting
     * them here builds each on first call, so application start pays for their construction,
     * including the main client chain behind case 0.
     */
    private TalririxApplication injectTalririxApplication2(TalririxApplication instance) {
      TalririxApplication_MembersInjector.injectEncryptedMediaFetcherFactory(instance, factoryProvider.get());
      TalririxApplication_MembersInjector.injectCallManager(instance, callManagerProvider.get());
      TalririxApplication_MembersInjector.injectFcmTokenManager(instance, fcmTokenManagerProvider.get());
      return instance;
    }

    /**
     * CallManager comes from the same cached provider as the application's and MainActivity's, so
     * all three see one CallManager.
     */
    private CallActionReceiver injectCallActionReceiver2(CallActionReceiver instance) {
      CallActionReceiver_MembersInjector.injectCallManager(instance, callManagerProvider.get());
      return instance;
    }

    /**
     * Hands the receiver the cached ApiService (id 13); the first call may build the main Retrofit
     * and OkHttpClient through cases 14 and 1.
     */
    private MessageActionReceiver injectMessageActionReceiver2(MessageActionReceiver instance) {
      MessageActionReceiver_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
      return instance;
    }

    /**
     * One class serves all 46 singleton bindings: the id picks which object get() builds. It
     * builds a new object on every call; caching comes only from the DoubleCheck wrapper each
     * instance is placed in.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Switch key fixed at construction; it must match a case below, or get() throws
       * AssertionError.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      /**
       * The unchecked cast to T is sound only while each field's type argument matches the type
       * its id builds; for example id 4 must stay paired with Provider<TokenStorage>.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.talririx.org.data.media.EncryptedMediaFetcher.Factory 
          // Worked trace of a first call: case 0 evaluates its arguments left to right, so it
          // builds OkHttpClient (1), which builds logging (2), AuthInterceptor (3) with
          // TokenStorage (4), ClientInfoInterceptor (5) with UserPreferences (6), and
          // TokenAuthenticator (7); then KeysRepository (12), DecryptedCacheRepository (16) and
          // finally reuses the cached UserPreferences.
          return (T) new EncryptedMediaFetcher.Factory(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.keysRepositoryProvider.get(), singletonCImpl.decryptedCacheRepositoryProvider.get(), singletonCImpl.userPreferencesProvider.get());

          case 1: // okhttp3.OkHttpClient 
          // The four arguments are all cached singletons, so the client and anything else that
          // asked for these interceptors hold the same instances.
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(singletonCImpl.provideLoggingInterceptorProvider.get(), singletonCImpl.authInterceptorProvider.get(), singletonCImpl.clientInfoInterceptorProvider.get(), singletonCImpl.tokenAuthenticatorProvider.get());

          case 2: // okhttp3.logging.HttpLoggingInterceptor 
          // Takes no arguments; the cached interceptor is shared by both OkHttpClient bindings,
          // cases 1 and 10.
          return (T) NetworkModule_ProvideLoggingInterceptorFactory.provideLoggingInterceptor();

          case 3: // com.talririx.org.data.api.interceptors.AuthInterceptor 
          return (T) new AuthInterceptor(singletonCImpl.tokenStorageProvider.get());

          case 4: // com.talririx.org.data.local.TokenStorage 
          // TokenStorage is the most widely shared object in the graph, passed to interceptors,
          // repositories, managers and many view models, so all of them read one store.
          return (T) new TokenStorage(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 5: // com.talririx.org.data.api.interceptors.ClientInfoInterceptor 
          return (T) new ClientInfoInterceptor(singletonCImpl.userPreferencesProvider.get());

          case 6: // com.talririx.org.data.local.UserPreferences 
          // UserPreferences is built from the application context alone and reused by client info,
          // keys, cache, downloader, update and several view model bindings.
          return (T) new UserPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 7: // com.talririx.org.data.api.interceptors.TokenAuthenticator 
          // The third argument is the provider field itself, not its value, so creating the
          // authenticator does not build the refresh Retrofit or its client; they are built when
          // the authenticator first calls get() on it.
          return (T) new TokenAuthenticator(singletonCImpl.tokenStorageProvider.get(), singletonCImpl.authEventBusProvider.get(), singletonCImpl.provideRefreshRetrofitProvider);

          case 8: // com.talririx.org.core.AuthEventBus 
          return (T) new AuthEventBus();

          case 9: // retrofit2.Retrofit used for token refresh 
          // Builds the refresh Retrofit from the refresh client and the same cached Moshi used by
          // the main Retrofit.
          return (T) NetworkModule_ProvideRefreshRetrofitFactory.provideRefreshRetrofit(singletonCImpl.provideRefreshOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 10: // okhttp3.OkHttpClient used for token refresh 
          // Only the logging interceptor goes into this client, unlike case 1, so requests on it
          // are not routed through the other interceptors or the authenticator wired into the main
          // client.
          return (T) NetworkModule_ProvideRefreshOkHttpClientFactory.provideRefreshOkHttpClient(singletonCImpl.provideLoggingInterceptorProvider.get());

          case 11: // com.squareup.moshi.Moshi 
          return (T) NetworkModule_ProvideMoshiFactory.provideMoshi();

          case 12: // com.talririx.org.data.repository.KeysRepository 
          // Evaluation order matters for the first call: ApiService (13) is built first, which
          // builds the main Retrofit (14) and client (1), then PrivateKeyStorage (15), and then
          // the cached TokenStorage and UserPreferences.
          return (T) new KeysRepository(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.privateKeyStorageProvider.get(), singletonCImpl.tokenStorageProvider.get(), singletonCImpl.userPreferencesProvider.get());

          case 13: // com.talririx.org.data.api.ApiService 
          // ApiService is created from the main Retrofit, so every call on it uses the main client
          // from case 1.
          return (T) NetworkModule_ProvideApiServiceFactory.provideApiService(singletonCImpl.provideRetrofitProvider.get());

          case 14: // retrofit2.Retrofit 
          // Main Retrofit shares the cached Moshi (11) with the refresh Retrofit (9) and both
          // cache repositories.
          return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 15: // com.talririx.org.data.local.PrivateKeyStorage 
          return (T) new PrivateKeyStorage(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 16: // com.talririx.org.data.repository.DecryptedCacheRepository 
          // Pulls two DAOs from the shared database plus the cipher (18); because this repository
          // is cached, the DAO accessors run once for it.
          return (T) new DecryptedCacheRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.decryptedMessageCacheDao(), singletonCImpl.decryptedMediaCacheDao(), singletonCImpl.decryptedCacheCipherProvider.get(), singletonCImpl.userPreferencesProvider.get());

          case 17: // com.talririx.org.data.local.db.AppDatabase 
          // Opens the single AppDatabase from the application context; every DAO accessor above
          // depends on this case.
          return (T) StorageModule_ProvideAppDatabaseFactory.provideAppDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 18: // com.talririx.org.crypto.DecryptedCacheCipher 
          return (T) new DecryptedCacheCipher();

          case 19: // com.talririx.org.data.call.CallManager 
          // CallManager needs CallRepository (20), SocketManager (21) and ApiService;
          // CallRepository itself also asks for ApiService, which the cache returns without
          // rebuilding.
          return (T) new CallManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.callRepositoryProvider.get(), singletonCImpl.socketManagerProvider.get(), singletonCImpl.provideApiServiceProvider.get());

          case 20: // com.talririx.org.data.repository.CallRepository 
          return (T) new CallRepository(singletonCImpl.provideApiServiceProvider.get());

          case 21: // com.talririx.org.data.socket.SocketManager 
          // Receives the main Retrofit as a provider, not a built object, so building
          // SocketManager does not build the Retrofit chain; it is created when SocketManager
          // first calls get().
          return (T) new SocketManager(singletonCImpl.tokenStorageProvider.get(), singletonCImpl.provideMoshiProvider.get(), singletonCImpl.provideRetrofitProvider);

          case 22: // com.talririx.org.data.fcm.FcmTokenManager 
          // DoubleCheck.lazy wraps the keys repository provider in a Lazy that builds
          // KeysRepository on its first get() and returns the same instance afterwards, so this
          // manager can be created before the keys graph.
          return (T) new FcmTokenManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.tokenStorageProvider.get(), singletonCImpl.userPreferencesProvider.get(), DoubleCheck.lazy(singletonCImpl.keysRepositoryProvider));

          case 23: // com.talririx.org.core.NavigationEventBus 
          return (T) new NavigationEventBus();

          case 24: // com.talririx.org.data.repository.ChatRepository 
          return (T) new ChatRepository(singletonCImpl.provideApiServiceProvider.get());

          case 25: // com.talririx.org.data.repository.ContactsRepository 
          return (T) new ContactsRepository(singletonCImpl.provideApiServiceProvider.get());

          case 26: // com.talririx.org.data.media.FileDownloader 
          return (T) new FileDownloader(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.keysRepositoryProvider.get(), singletonCImpl.decryptedCacheRepositoryProvider.get(), singletonCImpl.userPreferencesProvider.get());

          case 27: // com.talririx.org.data.repository.BlockedUsersRepository 
          return (T) new BlockedUsersRepository(singletonCImpl.provideApiServiceProvider.get());

          case 28: // com.talririx.org.data.repository.UserRepository 
          return (T) new UserRepository(singletonCImpl.provideApiServiceProvider.get());

          case 29: // com.talririx.org.core.FoldersChangedBus 
          return (T) new FoldersChangedBus();

          case 30: // com.talririx.org.core.ChatReadBus 
          return (T) new ChatReadBus();

          case 31: // com.talririx.org.data.repository.RecentSearchRepository 
          // RecentSearchRepository is the only binding here that receives the recent-search DAO.
          return (T) new RecentSearchRepository(singletonCImpl.recentSearchDao());

          case 32: // com.talririx.org.data.repository.ChatListCacheRepository 
          // Uses the chat-list DAO and the shared Moshi instance, the same one the Retrofit
          // bindings use.
          return (T) new ChatListCacheRepository(singletonCImpl.chatListCacheDao(), singletonCImpl.provideMoshiProvider.get());

          case 33: // com.talririx.org.data.socket.OnlineStatusManager 
          // OnlineStatusManager wraps the single cached SocketManager, so it and every consumer of
          // SocketManager share one socket object.
          return (T) new OnlineStatusManager(singletonCImpl.socketManagerProvider.get());

          case 34: // com.talririx.org.data.repository.MessageRepository 
          // Has the widest argument list among singletons: first-call order is ApiService, the
          // encryptor (35), the sealer (36), storage and preferences, KeysRepository,
          // FileDownloader (26) and the application context.
          return (T) new MessageRepository(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.messageEncryptorProvider.get(), singletonCImpl.messageSealerProvider.get(), singletonCImpl.tokenStorageProvider.get(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.keysRepositoryProvider.get(), singletonCImpl.fileDownloaderProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 35: // com.talririx.org.crypto.MessageEncryptor 
          return (T) new MessageEncryptor(singletonCImpl.keysRepositoryProvider.get());

          case 36: // com.talririx.org.crypto.MessageSealer 
          return (T) new MessageSealer(singletonCImpl.keysRepositoryProvider.get(), singletonCImpl.tokenStorageProvider.get(), singletonCImpl.userPreferencesProvider.get());

          case 37: // com.talririx.org.data.repository.ContactPromptDismissalRepository 
          return (T) new ContactPromptDismissalRepository(singletonCImpl.dismissedContactPromptDao());

          case 38: // com.talririx.org.data.repository.MessageListCacheRepository 
          // Combines the message DAO with Moshi and the decrypted cache repository (16); the
          // session view model receives this repository and DecryptedCacheRepository as separate
          // arguments.
          return (T) new MessageListCacheRepository(singletonCImpl.messageCacheDao(), singletonCImpl.provideMoshiProvider.get(), singletonCImpl.decryptedCacheRepositoryProvider.get());

          case 39: // com.talririx.org.data.repository.CloudPasswordRepository 
          return (T) new CloudPasswordRepository(singletonCImpl.provideApiServiceProvider.get());

          case 40: // com.talririx.org.data.repository.DataStorageRepository 
          // Reads the decrypted media DAO through a second accessor call, separate from the call
          // in case 16, together with UserPreferences.
          return (T) new DataStorageRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.decryptedMediaCacheDao(), singletonCImpl.userPreferencesProvider.get());

          case 41: // com.talririx.org.data.repository.AuthRepository 
          return (T) new AuthRepository(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.tokenStorageProvider.get(), singletonCImpl.userPreferencesProvider.get());

          case 42: // com.talririx.org.data.repository.SessionsRepository 
          return (T) new SessionsRepository(singletonCImpl.provideApiServiceProvider.get());

          case 43: // com.talririx.org.data.update.UpdateManager 
          // UpdateManager takes UpdateRepository (44) from its cached provider, which in turn
          // needs only ApiService.
          return (T) new UpdateManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.updateRepositoryProvider.get(), singletonCImpl.userPreferencesProvider.get());

          case 44: // com.talririx.org.data.repository.UpdateRepository 
          return (T) new UpdateRepository(singletonCImpl.provideApiServiceProvider.get());

          case 45: // com.talririx.org.data.voice.VoiceChannelManager 
          return (T) new VoiceChannelManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.tokenStorageProvider.get());

          // Reached only if a SwitchingProvider is built with an id missing from this switch;
          // adding a binding requires a new field, an id in initialize or initialize2, and a
          // matching case here.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builds one retained component per activity; Hilt supplies the SavedStateHandleHolder, and
   * build() refuses to run without it.
   */
  private static final class ActivityRetainedCBuilder implements TalririxApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // Null is rejected immediately with NullPointerException rather than at build().
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public TalririxApplication_HiltComponents.ActivityRetainedC build() {
      // Throws IllegalStateException when the holder was never set; the holder itself is only
      // passed to initialize and is not kept as a field of the component.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Middle scope between the application and each activity; it caches its own lifecycle object and
   * creates a new activity component builder on each request.
   */
  private static final class ActivityRetainedCImpl extends TalririxApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    /**
     * Self reference passed to the scoped SwitchingProvider and to every activity builder, so all
     * activities hosted by this retained scope share it.
     */
    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // The lifecycle provider is wrapped in DoubleCheck, so all callers of
      // getActivityRetainedLifecycle() on this component share one object, while another retained
      // component gets its own.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Every ActivityCImpl created from here carries both the root and this retained component,
      // so it can read app-wide singletons and, through the retained parent, retained-scope
      // objects.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same switch pattern as the root provider, with only id 0; it keeps both component references
     * although case 0 reads neither.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // The lifecycle factory takes no arguments; scoping comes only from the DoubleCheck
          // wrapper in initialize.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any id other than 0 fails here with AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Per-activity builder; the activity must be set before build(), which otherwise throws
   * IllegalStateException.
   */
  private static final class ActivityCBuilder implements TalririxApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public TalririxApplication_HiltComponents.ActivityC build() {
      // The activity reference is checked here and passed to ActivityCImpl, whose constructor
      // keeps only the two parent components.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Per-activity component: it supplies the view model factory pieces, child builders for
   * fragments and views, and member injection for MainActivity.
   */
  private static final class ActivityCImpl extends TalririxApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory on every call from a freshly built key map and a new
      // ViewModelCBuilder; each view model created through it gets its own ViewModelCImpl from
      // that builder's build().
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Builds a new 35-entry map on each call, keyed by the class-name strings in
      // LazyClassKeyProvider; LazyClassKeyMap lets callers look entries up by Class through those
      // names. Its keys must stay in step with the 35 entries of getHiltViewModelMap, or a view
      // model present in one map is missing from the other.
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(35).put(LazyClassKeyProvider.com_talririx_org_ui_profile_AboutViewModel, AboutViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_contact_AddContactViewModel, AddContactViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_group_AddParticipantsViewModel, AddParticipantsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_call_AddToCallSheetViewModel, AddToCallSheetViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_profile_AppearanceViewModel, AppearanceViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_attachments_AttachmentsViewModel, AttachmentsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_profile_BlockedUsersViewModel, BlockedUsersViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_call_CallViewModel, CallViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_community_ChannelChatViewModel, ChannelChatViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_chats_ChatListViewModel, ChatListViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_chat_ChatViewModel, ChatViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_profile_CloudPasswordViewModel, CloudPasswordViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_community_CommunityViewModel, CommunityViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_contact_ContactProfileViewModel, ContactProfileViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_profile_DataStorageViewModel, DataStorageViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_newgroup_EditScheduledCallViewModel, EditScheduledCallViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_folders_FolderItemsViewModel, FolderItemsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_folders_FoldersViewModel, FoldersViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_forward_ForwardViewModel, ForwardViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_group_GroupProfileViewModel, GroupProfileViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_community_InviteToCommunityViewModel, InviteToCommunityViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_auth_LoginViewModel, LoginViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_newchat_NewChatViewModel, NewChatViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_newgroup_NewGroupParticipantsViewModel, NewGroupParticipantsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_newgroup_NewGroupSettingsViewModel, NewGroupSettingsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_profile_NotificationsViewModel, NotificationsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_auth_OtpViewModel, OtpViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_auth_PasswordViewModel, PasswordViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_profile_PrivacyViewModel, PrivacyViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_profile_ProfileViewModel, ProfileViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_newgroup_ScheduleCallSettingsViewModel, ScheduleCallSettingsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_session_SessionViewModel, SessionViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_profile_SessionsViewModel, SessionsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_update_UpdateViewModel, UpdateViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_talririx_org_ui_voice_VoiceChannelViewModel, VoiceChannelViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Same kind of builder that getHiltInternalFactoryFactory passes on; each call returns a
      // new, empty builder.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Fragments built from here share this activity component and its retained parent, so they
      // read the same singletons.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // Views attached straight to the activity get a component that keeps the three parents and
      // nothing else.
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * Sets the navigation bus, preferences and CallManager on the activity from the root's cached
     * providers, so the activity holds the same instances as the application and the receivers.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectNavigationEventBus(instance, singletonCImpl.navigationEventBusProvider.get());
      MainActivity_MembersInjector.injectUserPreferences(instance, singletonCImpl.userPreferencesProvider.get());
      MainActivity_MembersInjector.injectCallManager(instance, singletonCImpl.callManagerProvider.get());
      return instance;
    }

    // Class names used as lazy map keys; the typed fields keep the view model classes from being stripped.
    private static final class LazyClassKeyProvider {
      /**
       * Each string is a fully qualified class name used as a map key in getViewModelKeys;
       * renaming or moving a view model class requires updating its string, or the key no longer
       * matches the class.
       */
      static String com_talririx_org_ui_attachments_AttachmentsViewModel = "com.talririx.org.ui.attachments.AttachmentsViewModel";

      static String com_talririx_org_ui_auth_LoginViewModel = "com.talririx.org.ui.auth.LoginViewModel";

      static String com_talririx_org_ui_auth_OtpViewModel = "com.talririx.org.ui.auth.OtpViewModel";

      static String com_talririx_org_ui_auth_PasswordViewModel = "com.talririx.org.ui.auth.PasswordViewModel";

      static String com_talririx_org_ui_call_AddToCallSheetViewModel = "com.talririx.org.ui.call.AddToCallSheetViewModel";

      static String com_talririx_org_ui_call_CallViewModel = "com.talririx.org.ui.call.CallViewModel";

      static String com_talririx_org_ui_chat_ChatViewModel = "com.talririx.org.ui.chat.ChatViewModel";

      static String com_talririx_org_ui_chats_ChatListViewModel = "com.talririx.org.ui.chats.ChatListViewModel";

      static String com_talririx_org_ui_community_ChannelChatViewModel = "com.talririx.org.ui.community.ChannelChatViewModel";

      static String com_talririx_org_ui_community_CommunityViewModel = "com.talririx.org.ui.community.CommunityViewModel";

      static String com_talririx_org_ui_community_InviteToCommunityViewModel = "com.talririx.org.ui.community.InviteToCommunityViewModel";

      static String com_talririx_org_ui_contact_AddContactViewModel = "com.talririx.org.ui.contact.AddContactViewModel";

      static String com_talririx_org_ui_contact_ContactProfileViewModel = "com.talririx.org.ui.contact.ContactProfileViewModel";

      static String com_talririx_org_ui_folders_FolderItemsViewModel = "com.talririx.org.ui.folders.FolderItemsViewModel";

      static String com_talririx_org_ui_folders_FoldersViewModel = "com.talririx.org.ui.folders.FoldersViewModel";

      static String com_talririx_org_ui_forward_ForwardViewModel = "com.talririx.org.ui.forward.ForwardViewModel";

      static String com_talririx_org_ui_group_AddParticipantsViewModel = "com.talririx.org.ui.group.AddParticipantsViewModel";

      static String com_talririx_org_ui_group_GroupProfileViewModel = "com.talririx.org.ui.group.GroupProfileViewModel";

      static String com_talririx_org_ui_newchat_NewChatViewModel = "com.talririx.org.ui.newchat.NewChatViewModel";

      static String com_talririx_org_ui_newgroup_EditScheduledCallViewModel = "com.talririx.org.ui.newgroup.EditScheduledCallViewModel";

      static String com_talririx_org_ui_newgroup_NewGroupParticipantsViewModel = "com.talririx.org.ui.newgroup.NewGroupParticipantsViewModel";

      static String com_talririx_org_ui_newgroup_NewGroupSettingsViewModel = "com.talririx.org.ui.newgroup.NewGroupSettingsViewModel";

      static String com_talririx_org_ui_newgroup_ScheduleCallSettingsViewModel = "com.talririx.org.ui.newgroup.ScheduleCallSettingsViewModel";

      static String com_talririx_org_ui_profile_AboutViewModel = "com.talririx.org.ui.profile.AboutViewModel";

      static String com_talririx_org_ui_profile_AppearanceViewModel = "com.talririx.org.ui.profile.AppearanceViewModel";

      static String com_talririx_org_ui_profile_BlockedUsersViewModel = "com.talririx.org.ui.profile.BlockedUsersViewModel";

      static String com_talririx_org_ui_profile_CloudPasswordViewModel = "com.talririx.org.ui.profile.CloudPasswordViewModel";

      static String com_talririx_org_ui_profile_DataStorageViewModel = "com.talririx.org.ui.profile.DataStorageViewModel";

      static String com_talririx_org_ui_profile_NotificationsViewModel = "com.talririx.org.ui.profile.NotificationsViewModel";

      static String com_talririx_org_ui_profile_PrivacyViewModel = "com.talririx.org.ui.profile.PrivacyViewModel";

      static String com_talririx_org_ui_profile_ProfileViewModel = "com.talririx.org.ui.profile.ProfileViewModel";

      static String com_talririx_org_ui_profile_SessionsViewModel = "com.talririx.org.ui.profile.SessionsViewModel";

      static String com_talririx_org_ui_session_SessionViewModel = "com.talririx.org.ui.session.SessionViewModel";

      static String com_talririx_org_ui_update_UpdateViewModel = "com.talririx.org.ui.update.UpdateViewModel";

      static String com_talririx_org_ui_voice_VoiceChannelViewModel = "com.talririx.org.ui.voice.VoiceChannelViewModel";

      /**
       * These typed fields name every view model class from code, which the class comment above
       * ties to keeping those classes during stripping; there is one per string key.
       */
      AttachmentsViewModel com_talririx_org_ui_attachments_AttachmentsViewModel2;

      LoginViewModel com_talririx_org_ui_auth_LoginViewModel2;

      OtpViewModel com_talririx_org_ui_auth_OtpViewModel2;

      PasswordViewModel com_talririx_org_ui_auth_PasswordViewModel2;

      AddToCallSheetViewModel com_talririx_org_ui_call_AddToCallSheetViewModel2;

      CallViewModel com_talririx_org_ui_call_CallViewModel2;

      ChatViewModel com_talririx_org_ui_chat_ChatViewModel2;

      ChatListViewModel com_talririx_org_ui_chats_ChatListViewModel2;

      ChannelChatViewModel com_talririx_org_ui_community_ChannelChatViewModel2;

      CommunityViewModel com_talririx_org_ui_community_CommunityViewModel2;

      InviteToCommunityViewModel com_talririx_org_ui_community_InviteToCommunityViewModel2;

      AddContactViewModel com_talririx_org_ui_contact_AddContactViewModel2;

      ContactProfileViewModel com_talririx_org_ui_contact_ContactProfileViewModel2;

      FolderItemsViewModel com_talririx_org_ui_folders_FolderItemsViewModel2;

      FoldersViewModel com_talririx_org_ui_folders_FoldersViewModel2;

      ForwardViewModel com_talririx_org_ui_forward_ForwardViewModel2;

      AddParticipantsViewModel com_talririx_org_ui_group_AddParticipantsViewModel2;

      GroupProfileViewModel com_talririx_org_ui_group_GroupProfileViewModel2;

      NewChatViewModel com_talririx_org_ui_newchat_NewChatViewModel2;

      EditScheduledCallViewModel com_talririx_org_ui_newgroup_EditScheduledCallViewModel2;

      NewGroupParticipantsViewModel com_talririx_org_ui_newgroup_NewGroupParticipantsViewModel2;

      NewGroupSettingsViewModel com_talririx_org_ui_newgroup_NewGroupSettingsViewModel2;

      ScheduleCallSettingsViewModel com_talririx_org_ui_newgroup_ScheduleCallSettingsViewModel2;

      AboutViewModel com_talririx_org_ui_profile_AboutViewModel2;

      AppearanceViewModel com_talririx_org_ui_profile_AppearanceViewModel2;

      BlockedUsersViewModel com_talririx_org_ui_profile_BlockedUsersViewModel2;

      CloudPasswordViewModel com_talririx_org_ui_profile_CloudPasswordViewModel2;

      DataStorageViewModel com_talririx_org_ui_profile_DataStorageViewModel2;

      NotificationsViewModel com_talririx_org_ui_profile_NotificationsViewModel2;

      PrivacyViewModel com_talririx_org_ui_profile_PrivacyViewModel2;

      ProfileViewModel com_talririx_org_ui_profile_ProfileViewModel2;

      SessionsViewModel com_talririx_org_ui_profile_SessionsViewModel2;

      SessionViewModel com_talririx_org_ui_session_SessionViewModel2;

      UpdateViewModel com_talririx_org_ui_update_UpdateViewModel2;

      VoiceChannelViewModel com_talririx_org_ui_voice_VoiceChannelViewModel2;
    }
  }

  /**
   * Per-view-model builder: Hilt sets the SavedStateHandle and ViewModelLifecycle, then build()
   * creates a ViewModelCImpl that can make any registered view model.
   */
  private static final class ViewModelCBuilder implements TalririxApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // NullPointerException here on a null handle; the handle becomes the one shared by view
      // models built from the resulting component.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      // Required like the handle; a null value fails here rather than at build().
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public TalririxApplication_HiltComponents.ViewModelC build() {
      // Both values are required; a missing one makes build() throw IllegalStateException naming
      // that type.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Component scoped to a view model: it holds one provider per registered view model, each
   * building a new instance on every get(), and combines the app-wide singletons with this
   * component's SavedStateHandle.
   */
  private static final class ViewModelCImpl extends TalririxApplication_HiltComponents.ViewModelC {
    /**
     * Stored as a field because several switch cases read it when they build their view model, for
     * example AddContactViewModel (1), ChatViewModel (10) and SessionViewModel is not one of them.
     */
    private final SavedStateHandle savedStateHandle;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * None of these 35 providers is wrapped in DoubleCheck, so each get() constructs a new view
     * model; keeping a single instance is left to whatever store holds the view model.
     */
    private Provider<AboutViewModel> aboutViewModelProvider;

    private Provider<AddContactViewModel> addContactViewModelProvider;

    private Provider<AddParticipantsViewModel> addParticipantsViewModelProvider;

    private Provider<AddToCallSheetViewModel> addToCallSheetViewModelProvider;

    private Provider<AppearanceViewModel> appearanceViewModelProvider;

    private Provider<AttachmentsViewModel> attachmentsViewModelProvider;

    private Provider<BlockedUsersViewModel> blockedUsersViewModelProvider;

    private Provider<CallViewModel> callViewModelProvider;

    private Provider<ChannelChatViewModel> channelChatViewModelProvider;

    private Provider<ChatListViewModel> chatListViewModelProvider;

    private Provider<ChatViewModel> chatViewModelProvider;

    private Provider<CloudPasswordViewModel> cloudPasswordViewModelProvider;

    private Provider<CommunityViewModel> communityViewModelProvider;

    private Provider<ContactProfileViewModel> contactProfileViewModelProvider;

    private Provider<DataStorageViewModel> dataStorageViewModelProvider;

    private Provider<EditScheduledCallViewModel> editScheduledCallViewModelProvider;

    private Provider<FolderItemsViewModel> folderItemsViewModelProvider;

    private Provider<FoldersViewModel> foldersViewModelProvider;

    private Provider<ForwardViewModel> forwardViewModelProvider;

    private Provider<GroupProfileViewModel> groupProfileViewModelProvider;

    private Provider<InviteToCommunityViewModel> inviteToCommunityViewModelProvider;

    private Provider<LoginViewModel> loginViewModelProvider;

    private Provider<NewChatViewModel> newChatViewModelProvider;

    private Provider<NewGroupParticipantsViewModel> newGroupParticipantsViewModelProvider;

    private Provider<NewGroupSettingsViewModel> newGroupSettingsViewModelProvider;

    private Provider<NotificationsViewModel> notificationsViewModelProvider;

    private Provider<OtpViewModel> otpViewModelProvider;

    private Provider<PasswordViewModel> passwordViewModelProvider;

    private Provider<PrivacyViewModel> privacyViewModelProvider;

    private Provider<ProfileViewModel> profileViewModelProvider;

    private Provider<ScheduleCallSettingsViewModel> scheduleCallSettingsViewModelProvider;

    private Provider<SessionViewModel> sessionViewModelProvider;

    private Provider<SessionsViewModel> sessionsViewModelProvider;

    private Provider<UpdateViewModel> updateViewModelProvider;

    private Provider<VoiceChannelViewModel> voiceChannelViewModelProvider;

    /**
     * Keeps the parent references and the handle, then assigns all view model providers in two
     * halves before any can be read.
     */
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);
      initialize2(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * First 25 view model providers, ids 0 to 24, assigned in alphabetical class order matching
     * the switch cases below.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.aboutViewModelProvider = new SwitchingProvider<AboutViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.addContactViewModelProvider = new SwitchingProvider<AddContactViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.addParticipantsViewModelProvider = new SwitchingProvider<AddParticipantsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.addToCallSheetViewModelProvider = new SwitchingProvider<AddToCallSheetViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.appearanceViewModelProvider = new SwitchingProvider<AppearanceViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.attachmentsViewModelProvider = new SwitchingProvider<AttachmentsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.blockedUsersViewModelProvider = new SwitchingProvider<BlockedUsersViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.callViewModelProvider = new SwitchingProvider<CallViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.channelChatViewModelProvider = new SwitchingProvider<ChannelChatViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.chatListViewModelProvider = new SwitchingProvider<ChatListViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.chatViewModelProvider = new SwitchingProvider<ChatViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.cloudPasswordViewModelProvider = new SwitchingProvider<CloudPasswordViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.communityViewModelProvider = new SwitchingProvider<CommunityViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.contactProfileViewModelProvider = new SwitchingProvider<ContactProfileViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.dataStorageViewModelProvider = new SwitchingProvider<DataStorageViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.editScheduledCallViewModelProvider = new SwitchingProvider<EditScheduledCallViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.folderItemsViewModelProvider = new SwitchingProvider<FolderItemsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.foldersViewModelProvider = new SwitchingProvider<FoldersViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.forwardViewModelProvider = new SwitchingProvider<ForwardViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.groupProfileViewModelProvider = new SwitchingProvider<GroupProfileViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.inviteToCommunityViewModelProvider = new SwitchingProvider<InviteToCommunityViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.loginViewModelProvider = new SwitchingProvider<LoginViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.newChatViewModelProvider = new SwitchingProvider<NewChatViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.newGroupParticipantsViewModelProvider = new SwitchingProvider<NewGroupParticipantsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.newGroupSettingsViewModelProvider = new SwitchingProvider<NewGroupSettingsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Ids 25 to 34 complete the 35 view model providers; each id must equal its case in
      // SwitchingProvider.get() or the wrong class will be built and cast.
      this.notificationsViewModelProvider = new SwitchingProvider<NotificationsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.otpViewModelProvider = new SwitchingProvider<OtpViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.passwordViewModelProvider = new SwitchingProvider<PasswordViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.privacyViewModelProvider = new SwitchingProvider<PrivacyViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
      this.profileViewModelProvider = new SwitchingProvider<ProfileViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
      this.scheduleCallSettingsViewModelProvider = new SwitchingProvider<ScheduleCallSettingsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 30);
      this.sessionViewModelProvider = new SwitchingProvider<SessionViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 31);
      this.sessionsViewModelProvider = new SwitchingProvider<SessionsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 32);
      this.updateViewModelProvider = new SwitchingProvider<UpdateViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 33);
      this.voiceChannelViewModelProvider = new SwitchingProvider<VoiceChannelViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 34);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Map from view model class to its provider, keyed by the same class-name strings as
      // getViewModelKeys; the raw Provider cast drops the specific type argument so each provider
      // fits the map's value type of Provider<ViewModel>. Built afresh on each call.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(35).put(LazyClassKeyProvider.com_talririx_org_ui_profile_AboutViewModel, ((Provider) aboutViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_contact_AddContactViewModel, ((Provider) addContactViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_group_AddParticipantsViewModel, ((Provider) addParticipantsViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_call_AddToCallSheetViewModel, ((Provider) addToCallSheetViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_profile_AppearanceViewModel, ((Provider) appearanceViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_attachments_AttachmentsViewModel, ((Provider) attachmentsViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_profile_BlockedUsersViewModel, ((Provider) blockedUsersViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_call_CallViewModel, ((Provider) callViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_community_ChannelChatViewModel, ((Provider) channelChatViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_chats_ChatListViewModel, ((Provider) chatListViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_chat_ChatViewModel, ((Provider) chatViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_profile_CloudPasswordViewModel, ((Provider) cloudPasswordViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_community_CommunityViewModel, ((Provider) communityViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_contact_ContactProfileViewModel, ((Provider) contactProfileViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_profile_DataStorageViewModel, ((Provider) dataStorageViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_newgroup_EditScheduledCallViewModel, ((Provider) editScheduledCallViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_folders_FolderItemsViewModel, ((Provider) folderItemsViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_folders_FoldersViewModel, ((Provider) foldersViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_forward_ForwardViewModel, ((Provider) forwardViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_group_GroupProfileViewModel, ((Provider) groupProfileViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_community_InviteToCommunityViewModel, ((Provider) inviteToCommunityViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_auth_LoginViewModel, ((Provider) loginViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_newchat_NewChatViewModel, ((Provider) newChatViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_newgroup_NewGroupParticipantsViewModel, ((Provider) newGroupParticipantsViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_newgroup_NewGroupSettingsViewModel, ((Provider) newGroupSettingsViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_profile_NotificationsViewModel, ((Provider) notificationsViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_auth_OtpViewModel, ((Provider) otpViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_auth_PasswordViewModel, ((Provider) passwordViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_profile_PrivacyViewModel, ((Provider) privacyViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_profile_ProfileViewModel, ((Provider) profileViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_newgroup_ScheduleCallSettingsViewModel, ((Provider) scheduleCallSettingsViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_session_SessionViewModel, ((Provider) sessionViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_profile_SessionsViewModel, ((Provider) sessionsViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_update_UpdateViewModel, ((Provider) updateViewModelProvider)).put(LazyClassKeyProvider.com_talririx_org_ui_voice_VoiceChannelViewModel, ((Provider) voiceChannelViewModelProvider)).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Returns an empty map, so no view model here takes assisted-injection arguments through
      // this component.
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Switch-based provider for view models; unlike the root's, it is not wrapped in DoubleCheck,
     * so every get() runs the constructor again with the current singletons and this component's
     * handle.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case gets its singleton dependencies from the root's cached providers, so, for
        // example, every view model that takes ChatRepository receives the same instance.
        switch (id) {
          case 0: // com.talririx.org.ui.profile.AboutViewModel 
          return (T) new AboutViewModel(singletonCImpl.chatRepositoryProvider.get());

          case 1: // com.talririx.org.ui.contact.AddContactViewModel 
          // The handle is the same object for every view model built from this ViewModelCImpl, and
          // a different one in each new component made by ViewModelCBuilder.build().
          return (T) new AddContactViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.contactsRepositoryProvider.get());

          case 2: // com.talririx.org.ui.group.AddParticipantsViewModel 
          // The handle is the last argument here, while AddContactViewModel takes it first; each
          // constructor's parameter order is followed case by case.
          return (T) new AddParticipantsViewModel(singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.keysRepositoryProvider.get(), viewModelCImpl.savedStateHandle);

          case 3: // com.talririx.org.ui.call.AddToCallSheetViewModel 
          return (T) new AddToCallSheetViewModel(singletonCImpl.chatRepositoryProvider.get());

          case 4: // com.talririx.org.ui.profile.AppearanceViewModel 
          return (T) new AppearanceViewModel(singletonCImpl.userPreferencesProvider.get());

          case 5: // com.talririx.org.ui.attachments.AttachmentsViewModel 
          return (T) new AttachmentsViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.fileDownloaderProvider.get(), singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.tokenStorageProvider.get(), viewModelCImpl.savedStateHandle);

          case 6: // com.talririx.org.ui.profile.BlockedUsersViewModel 
          return (T) new BlockedUsersViewModel(singletonCImpl.blockedUsersRepositoryProvider.get());

          case 7: // com.talririx.org.ui.call.CallViewModel 
          // Shares the single CallManager with the application, MainActivity and the call-action
          // receiver.
          return (T) new CallViewModel(singletonCImpl.callManagerProvider.get(), singletonCImpl.provideApiServiceProvider.get());

          case 8: // com.talririx.org.ui.community.ChannelChatViewModel 
          return (T) new ChannelChatViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.tokenStorageProvider.get(), viewModelCImpl.savedStateHandle);

          case 9: // com.talririx.org.ui.chats.ChatListViewModel 
          // Twelve singleton arguments; getting any of them for the first time may build it, so
          // constructing this view model can trigger the socket, keys and chat-list cache chains.
          return (T) new ChatListViewModel(singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.userRepositoryProvider.get(), singletonCImpl.socketManagerProvider.get(), singletonCImpl.foldersChangedBusProvider.get(), singletonCImpl.chatReadBusProvider.get(), singletonCImpl.blockedUsersRepositoryProvider.get(), singletonCImpl.recentSearchRepositoryProvider.get(), singletonCImpl.contactsRepositoryProvider.get(), singletonCImpl.keysRepositoryProvider.get(), singletonCImpl.chatListCacheRepositoryProvider.get(), singletonCImpl.onlineStatusManagerProvider.get(), singletonCImpl.tokenStorageProvider.get());

          case 10: // com.talririx.org.ui.chat.ChatViewModel 
          // Largest constructor in the graph: the handle first, fifteen further arguments
          // including the application context, and the cached singletons in between; the keys
          // repository and socket manager are the same objects held by ChatListViewModel.
          return (T) new ChatViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.messageRepositoryProvider.get(), singletonCImpl.keysRepositoryProvider.get(), singletonCImpl.socketManagerProvider.get(), singletonCImpl.userRepositoryProvider.get(), singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.fileDownloaderProvider.get(), singletonCImpl.chatReadBusProvider.get(), singletonCImpl.contactsRepositoryProvider.get(), singletonCImpl.contactPromptDismissalRepositoryProvider.get(), singletonCImpl.onlineStatusManagerProvider.get(), singletonCImpl.decryptedCacheRepositoryProvider.get(), singletonCImpl.messageListCacheRepositoryProvider.get(), singletonCImpl.userPreferencesProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.tokenStorageProvider.get());

          case 11: // com.talririx.org.ui.profile.CloudPasswordViewModel 
          return (T) new CloudPasswordViewModel(singletonCImpl.cloudPasswordRepositoryProvider.get());

          case 12: // com.talririx.org.ui.community.CommunityViewModel 
          return (T) new CommunityViewModel(singletonCImpl.provideApiServiceProvider.get(), viewModelCImpl.savedStateHandle);

          case 13: // com.talririx.org.ui.contact.ContactProfileViewModel 
          return (T) new ContactProfileViewModel(singletonCImpl.userRepositoryProvider.get(), singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.contactsRepositoryProvider.get());

          case 14: // com.talririx.org.ui.profile.DataStorageViewModel 
          return (T) new DataStorageViewModel(singletonCImpl.dataStorageRepositoryProvider.get());

          case 15: // com.talririx.org.ui.newgroup.EditScheduledCallViewModel 
          return (T) new EditScheduledCallViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.chatRepositoryProvider.get(), viewModelCImpl.savedStateHandle);

          case 16: // com.talririx.org.ui.folders.FolderItemsViewModel 
          // Shares FoldersChangedBus (id 29) with FoldersViewModel and ChatListViewModel, so all
          // three hold the same bus instance.
          return (T) new FolderItemsViewModel(singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.foldersChangedBusProvider.get(), viewModelCImpl.savedStateHandle);

          case 17: // com.talririx.org.ui.folders.FoldersViewModel 
          return (T) new FoldersViewModel(singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.foldersChangedBusProvider.get());

          case 18: // com.talririx.org.ui.forward.ForwardViewModel 
          return (T) new ForwardViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.messageRepositoryProvider.get());

          case 19: // com.talririx.org.ui.group.GroupProfileViewModel 
          return (T) new GroupProfileViewModel(singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.tokenStorageProvider.get(), singletonCImpl.contactsRepositoryProvider.get(), singletonCImpl.socketManagerProvider.get(), singletonCImpl.keysRepositoryProvider.get(), viewModelCImpl.savedStateHandle);

          case 20: // com.talririx.org.ui.community.InviteToCommunityViewModel 
          return (T) new InviteToCommunityViewModel(singletonCImpl.chatRepositoryProvider.get(), singletonCImpl.provideApiServiceProvider.get(), viewModelCImpl.savedStateHandle);

          case 21: // com.talririx.org.ui.auth.LoginViewModel 
          return (T) new LoginViewModel(singletonCImpl.authRepositoryProvider.get(), singletonCImpl.userPreferencesProvider.get());

          case 22: // com.talririx.org.ui.newchat.NewChatViewModel 
          return (T) new NewChatViewModel(singletonCImpl.userRepositoryProvider.get(), singletonCImpl.chatRepositoryProvider.get());

          case 23: // com.talririx.org.ui.newgroup.NewGroupParticipantsViewModel 
          return (T) new NewGroupParticipantsViewModel(singletonCImpl.chatRepositoryProvider.get());

          case 24: // com.talririx.org.ui.newgroup.NewGroupSettingsViewModel 
          return (T) new NewGroupSettingsViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.keysRepositoryProvider.get(), singletonCImpl.tokenStorageProvider.get(), viewModelCImpl.savedStateHandle);

          case 25: // com.talririx.org.ui.profile.NotificationsViewModel 
          return (T) new NotificationsViewModel(singletonCImpl.userRepositoryProvider.get());

          case 26: // com.talririx.org.ui.auth.OtpViewModel 
          return (T) new OtpViewModel(singletonCImpl.authRepositoryProvider.get());

          case 27: // com.talririx.org.ui.auth.PasswordViewModel 
          // Receives the same cached AuthRepository as the login and OTP view models, plus
          // KeysRepository.
          return (T) new PasswordViewModel(singletonCImpl.authRepositoryProvider.get(), singletonCImpl.keysRepositoryProvider.get());

          case 28: // com.talririx.org.ui.profile.PrivacyViewModel 
          return (T) new PrivacyViewModel(singletonCImpl.userRepositoryProvider.get(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.decryptedCacheRepositoryProvider.get());

          case 29: // com.talririx.org.ui.profile.ProfileViewModel 
          return (T) new ProfileViewModel(singletonCImpl.userRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 30: // com.talririx.org.ui.newgroup.ScheduleCallSettingsViewModel 
          return (T) new ScheduleCallSettingsViewModel(singletonCImpl.provideApiServiceProvider.get(), viewModelCImpl.savedStateHandle);

          case 31: // com.talririx.org.ui.session.SessionViewModel 
          // Takes the auth repository, keys, socket, auth event bus, token storage and all three
          // cache repositories; the auth event bus is the same instance TokenAuthenticator
          // received in case 7 of the root.
          return (T) new SessionViewModel(singletonCImpl.authRepositoryProvider.get(), singletonCImpl.keysRepositoryProvider.get(), singletonCImpl.socketManagerProvider.get(), singletonCImpl.authEventBusProvider.get(), singletonCImpl.tokenStorageProvider.get(), singletonCImpl.messageListCacheRepositoryProvider.get(), singletonCImpl.chatListCacheRepositoryProvider.get(), singletonCImpl.decryptedCacheRepositoryProvider.get());

          case 32: // com.talririx.org.ui.profile.SessionsViewModel 
          return (T) new SessionsViewModel(singletonCImpl.sessionsRepositoryProvider.get());

          case 33: // com.talririx.org.ui.update.UpdateViewModel 
          return (T) new UpdateViewModel(singletonCImpl.updateManagerProvider.get());

          case 34: // com.talririx.org.ui.voice.VoiceChannelViewModel 
          return (T) new VoiceChannelViewModel(singletonCImpl.voiceChannelManagerProvider.get());

          // Reached only for an id outside 0 to 34.
          default: throw new AssertionError(id);
        }
      }
    }

    // Class names used as lazy map keys; the typed fields keep the view model classes from being stripped.
    private static final class LazyClassKeyProvider {
      /**
       * Duplicate of the activity's key holder; the activity and view model maps are built from
       * separate string fields, so a class name changed in one must be changed in the other as
       * well.
       */
      static String com_talririx_org_ui_attachments_AttachmentsViewModel = "com.talririx.org.ui.attachments.AttachmentsViewModel";

      static String com_talririx_org_ui_auth_LoginViewModel = "com.talririx.org.ui.auth.LoginViewModel";

      static String com_talririx_org_ui_auth_OtpViewModel = "com.talririx.org.ui.auth.OtpViewModel";

      static String com_talririx_org_ui_auth_PasswordViewModel = "com.talririx.org.ui.auth.PasswordViewModel";

      static String com_talririx_org_ui_call_AddToCallSheetViewModel = "com.talririx.org.ui.call.AddToCallSheetViewModel";

      static String com_talririx_org_ui_call_CallViewModel = "com.talririx.org.ui.call.CallViewModel";

      static String com_talririx_org_ui_chat_ChatViewModel = "com.talririx.org.ui.chat.ChatViewModel";

      static String com_talririx_org_ui_chats_ChatListViewModel = "com.talririx.org.ui.chats.ChatListViewModel";

      static String com_talririx_org_ui_community_ChannelChatViewModel = "com.talririx.org.ui.community.ChannelChatViewModel";

      static String com_talririx_org_ui_community_CommunityViewModel = "com.talririx.org.ui.community.CommunityViewModel";

      static String com_talririx_org_ui_community_InviteToCommunityViewModel = "com.talririx.org.ui.community.InviteToCommunityViewModel";

      static String com_talririx_org_ui_contact_AddContactViewModel = "com.talririx.org.ui.contact.AddContactViewModel";

      static String com_talririx_org_ui_contact_ContactProfileViewModel = "com.talririx.org.ui.contact.ContactProfileViewModel";

      static String com_talririx_org_ui_folders_FolderItemsViewModel = "com.talririx.org.ui.folders.FolderItemsViewModel";

      static String com_talririx_org_ui_folders_FoldersViewModel = "com.talririx.org.ui.folders.FoldersViewModel";

      static String com_talririx_org_ui_forward_ForwardViewModel = "com.talririx.org.ui.forward.ForwardViewModel";

      static String com_talririx_org_ui_group_AddParticipantsViewModel = "com.talririx.org.ui.group.AddParticipantsViewModel";

      static String com_talririx_org_ui_group_GroupProfileViewModel = "com.talririx.org.ui.group.GroupProfileViewModel";

      static String com_talririx_org_ui_newchat_NewChatViewModel = "com.talririx.org.ui.newchat.NewChatViewModel";

      static String com_talririx_org_ui_newgroup_EditScheduledCallViewModel = "com.talririx.org.ui.newgroup.EditScheduledCallViewModel";

      static String com_talririx_org_ui_newgroup_NewGroupParticipantsViewModel = "com.talririx.org.ui.newgroup.NewGroupParticipantsViewModel";

      static String com_talririx_org_ui_newgroup_NewGroupSettingsViewModel = "com.talririx.org.ui.newgroup.NewGroupSettingsViewModel";

      static String com_talririx_org_ui_newgroup_ScheduleCallSettingsViewModel = "com.talririx.org.ui.newgroup.ScheduleCallSettingsViewModel";

      static String com_talririx_org_ui_profile_AboutViewModel = "com.talririx.org.ui.profile.AboutViewModel";

      static String com_talririx_org_ui_profile_AppearanceViewModel = "com.talririx.org.ui.profile.AppearanceViewModel";

      static String com_talririx_org_ui_profile_BlockedUsersViewModel = "com.talririx.org.ui.profile.BlockedUsersViewModel";

      static String com_talririx_org_ui_profile_CloudPasswordViewModel = "com.talririx.org.ui.profile.CloudPasswordViewModel";

      static String com_talririx_org_ui_profile_DataStorageViewModel = "com.talririx.org.ui.profile.DataStorageViewModel";

      static String com_talririx_org_ui_profile_NotificationsViewModel = "com.talririx.org.ui.profile.NotificationsViewModel";

      static String com_talririx_org_ui_profile_PrivacyViewModel = "com.talririx.org.ui.profile.PrivacyViewModel";

      static String com_talririx_org_ui_profile_ProfileViewModel = "com.talririx.org.ui.profile.ProfileViewModel";

      static String com_talririx_org_ui_profile_SessionsViewModel = "com.talririx.org.ui.profile.SessionsViewModel";

      static String com_talririx_org_ui_session_SessionViewModel = "com.talririx.org.ui.session.SessionViewModel";

      static String com_talririx_org_ui_update_UpdateViewModel = "com.talririx.org.ui.update.UpdateViewModel";

      static String com_talririx_org_ui_voice_VoiceChannelViewModel = "com.talririx.org.ui.voice.VoiceChannelViewModel";

      /**
       * Typed fields again name each view model class, one per string key above.
       */
      AttachmentsViewModel com_talririx_org_ui_attachments_AttachmentsViewModel2;

      LoginViewModel com_talririx_org_ui_auth_LoginViewModel2;

      OtpViewModel com_talririx_org_ui_auth_OtpViewModel2;

      PasswordViewModel com_talririx_org_ui_auth_PasswordViewModel2;

      AddToCallSheetViewModel com_talririx_org_ui_call_AddToCallSheetViewModel2;

      CallViewModel com_talririx_org_ui_call_CallViewModel2;

      ChatViewModel com_talririx_org_ui_chat_ChatViewModel2;

      ChatListViewModel com_talririx_org_ui_chats_ChatListViewModel2;

      ChannelChatViewModel com_talririx_org_ui_community_ChannelChatViewModel2;

      CommunityViewModel com_talririx_org_ui_community_CommunityViewModel2;

      InviteToCommunityViewModel com_talririx_org_ui_community_InviteToCommunityViewModel2;

      AddContactViewModel com_talririx_org_ui_contact_AddContactViewModel2;

      ContactProfileViewModel com_talririx_org_ui_contact_ContactProfileViewModel2;

      FolderItemsViewModel com_talririx_org_ui_folders_FolderItemsViewModel2;

      FoldersViewModel com_talririx_org_ui_folders_FoldersViewModel2;

      ForwardViewModel com_talririx_org_ui_forward_ForwardViewModel2;

      AddParticipantsViewModel com_talririx_org_ui_group_AddParticipantsViewModel2;

      GroupProfileViewModel com_talririx_org_ui_group_GroupProfileViewModel2;

      NewChatViewModel com_talririx_org_ui_newchat_NewChatViewModel2;

      EditScheduledCallViewModel com_talririx_org_ui_newgroup_EditScheduledCallViewModel2;

      NewGroupParticipantsViewModel com_talririx_org_ui_newgroup_NewGroupParticipantsViewModel2;

      NewGroupSettingsViewModel com_talririx_org_ui_newgroup_NewGroupSettingsViewModel2;

      ScheduleCallSettingsViewModel com_talririx_org_ui_newgroup_ScheduleCallSettingsViewModel2;

      AboutViewModel com_talririx_org_ui_profile_AboutViewModel2;

      AppearanceViewModel com_talririx_org_ui_profile_AppearanceViewModel2;

      BlockedUsersViewModel com_talririx_org_ui_profile_BlockedUsersViewModel2;

      CloudPasswordViewModel com_talririx_org_ui_profile_CloudPasswordViewModel2;

      DataStorageViewModel com_talririx_org_ui_profile_DataStorageViewModel2;

      NotificationsViewModel com_talririx_org_ui_profile_NotificationsViewModel2;

      PrivacyViewModel com_talririx_org_ui_profile_PrivacyViewModel2;

      ProfileViewModel com_talririx_org_ui_profile_ProfileViewModel2;

      SessionsViewModel com_talririx_org_ui_profile_SessionsViewModel2;

      SessionViewModel com_talririx_org_ui_session_SessionViewModel2;

      UpdateViewModel com_talririx_org_ui_update_UpdateViewModel2;

      VoiceChannelViewModel com_talririx_org_ui_voice_VoiceChannelViewModel2;
    }
  }

  /**
   * Per-fragment builder; the fragment must be set, or build() throws IllegalStateException.
   */
  private static final class FragmentCBuilder implements TalririxApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public TalririxApplication_HiltComponents.FragmentC build() {
      // The fragment is checked and passed on, but FragmentCImpl keeps only its three parent
      // components.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Per-fragment component; it has no bindings of its own and reaches everything through its
   * parents.
   */
  private static final class FragmentCImpl extends TalririxApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity, so a fragment's view model factory uses the same key map and
      // kind of builder as its host activity.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Views inside a fragment get a component that keeps all four parents.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Builder for views tied to a fragment; the view is required.
   */
  private static final class ViewWithFragmentCBuilder implements TalririxApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public TalririxApplication_HiltComponents.ViewWithFragmentC build() {
      // A missing view makes build() throw IllegalStateException; the view is then passed to the
      // component constructor.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Holds the four parent references only; it declares no bindings or inject methods of its own.
   */
  private static final class ViewWithFragmentCImpl extends TalririxApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Builder for views tied directly to an activity, without a fragment in between.
   */
  private static final class ViewCBuilder implements TalririxApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public TalririxApplication_HiltComponents.ViewC build() {
      // Fails with IllegalStateException if view(...) was never called.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Holds its three parents only and declares nothing else.
   */
  private static final class ViewCImpl extends TalririxApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Per-service builder obtained from the root; the service must be set before build().
   */
  private static final class ServiceCBuilder implements TalririxApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public TalririxApplication_HiltComponents.ServiceC build() {
      // The service is checked here, but ServiceCImpl keeps only the root component.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Service-scoped component that links back to the root only; it declares no bindings or inject
   * methods of its own.
   */
  private static final class ServiceCImpl extends TalririxApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }
}
