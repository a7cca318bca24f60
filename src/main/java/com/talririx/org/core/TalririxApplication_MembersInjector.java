/*
 * Fills TalririxApplication's three injected fields from providers. The constructor, or create(),
 * stores one provider per field, and injectMembers() asks each provider for a value and assigns it
 * through the matching static helper. The order is fixed: media fetcher factory, then call
 * manager, then token manager. The static helpers also let a caller set a single field directly,
 * without any provider.
 */
package com.talririx.org.core;

import com.talririx.org.data.call.CallManager;
import com.talririx.org.data.fcm.FcmTokenManager;
import com.talririx.org.data.media.EncryptedMediaFetcher;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.fields.uninitialized"
})
public final class TalririxApplication_MembersInjector implements MembersInjector<TalririxApplication> {
  // The providers are read again on every injectMembers call, so a provider that builds new
  // objects yields new values each time.
  private final Provider<EncryptedMediaFetcher.Factory> encryptedMediaFetcherFactoryProvider;

  private final Provider<CallManager> callManagerProvider;

  private final Provider<FcmTokenManager> fcmTokenManagerProvider;

  public TalririxApplication_MembersInjector(
      Provider<EncryptedMediaFetcher.Factory> encryptedMediaFetcherFactoryProvider,
      Provider<CallManager> callManagerProvider,
      Provider<FcmTokenManager> fcmTokenManagerProvider) {
    this.encryptedMediaFetcherFactoryProvider = encryptedMediaFetcherFactoryProvider;
    this.callManagerProvider = callManagerProvider;
    this.fcmTokenManagerProvider = fcmTokenManagerProvider;
  }

  public static MembersInjector<TalririxApplication> create(
      Provider<EncryptedMediaFetcher.Factory> encryptedMediaFetcherFactoryProvider,
      Provider<CallManager> callManagerProvider,
      Provider<FcmTokenManager> fcmTokenManagerProvider) {
    return new TalririxApplication_MembersInjector(encryptedMediaFetcherFactoryProvider, callManagerProvider, fcmTokenManagerProvider);
  }

  @Override
  public void injectMembers(TalririxApplication instance) {
    // Each get() runs at injection time, so a provider that throws stops the run before the later
    // fields are set.
    injectEncryptedMediaFetcherFactory(instance, encryptedMediaFetcherFactoryProvider.get());
    injectCallManager(instance, callManagerProvider.get());
    injectFcmTokenManager(instance, fcmTokenManagerProvider.get());
  }

  public static void injectEncryptedMediaFetcherFactory(TalririxApplication instance,
      EncryptedMediaFetcher.Factory encryptedMediaFetcherFactory) {
    // Assigns the field directly, so the field must not be private in TalririxApplication.
    instance.encryptedMediaFetcherFactory = encryptedMediaFetcherFactory;
  }

  public static void injectCallManager(TalririxApplication instance, CallManager callManager) {
    instance.callManager = callManager;
  }

  public static void injectFcmTokenManager(TalririxApplication instance,
      FcmTokenManager fcmTokenManager) {
    instance.fcmTokenManager = fcmTokenManager;
  }
}
