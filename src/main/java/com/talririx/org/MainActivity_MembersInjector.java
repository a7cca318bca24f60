/*
 * Fills three fields of a MainActivity from Dagger providers: the constructor or create stores one
 * provider per dependency, and injectMembers calls each provider's get once and passes the result
 * to a static setter that assigns the matching field. The static setters can also be called
 * directly with ready-made instances. Fields are set in a fixed order: navigation event bus, user
 * preferences, then call manager.
 */
package com.talririx.org;

import com.talririx.org.core.NavigationEventBus;
import com.talririx.org.data.call.CallManager;
import com.talririx.org.data.local.UserPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<NavigationEventBus> navigationEventBusProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<CallManager> callManagerProvider;

  public MainActivity_MembersInjector(
      Provider<NavigationEventBus> navigationEventBusProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<CallManager> callManagerProvider) {
    this.navigationEventBusProvider = navigationEventBusProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.callManagerProvider = callManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<NavigationEventBus> navigationEventBusProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<CallManager> callManagerProvider) {
    return new MainActivity_MembersInjector(navigationEventBusProvider, userPreferencesProvider, callManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each get runs at injection time, so a provider that returns fresh objects gives every
    // activity its own; a null instance fails in the first setter.
    injectNavigationEventBus(instance, navigationEventBusProvider.get());
    injectUserPreferences(instance, userPreferencesProvider.get());
    injectCallManager(instance, callManagerProvider.get());
  }

  // Assigns the field directly, so MainActivity must keep it non-private and visible from this
  // package.
  public static void injectNavigationEventBus(MainActivity instance,
      NavigationEventBus navigationEventBus) {
    instance.navigationEventBus = navigationEventBus;
  }

  public static void injectUserPreferences(MainActivity instance, UserPreferences userPreferences) {
    instance.userPreferences = userPreferences;
  }

  public static void injectCallManager(MainActivity instance, CallManager callManager) {
    instance.callManager = callManager;
  }
}
