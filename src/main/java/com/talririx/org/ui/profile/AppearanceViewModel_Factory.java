/*
 * Creates AppearanceViewModel objects: the factory keeps a UserPreferences provider, and each
 * get() fetches from it and hands the result to newInstance, which constructs a new view model.
 */
package com.talririx.org.ui.profile;

import com.talririx.org.data.local.UserPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppearanceViewModel_Factory implements Factory<AppearanceViewModel> {
  private final Provider<UserPreferences> userPreferencesProvider;

  public AppearanceViewModel_Factory(Provider<UserPreferences> userPreferencesProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public AppearanceViewModel get() {
    return newInstance(userPreferencesProvider.get());
  }

  public static AppearanceViewModel_Factory create(
      Provider<UserPreferences> userPreferencesProvider) {
    return new AppearanceViewModel_Factory(userPreferencesProvider);
  }

  /**
   * newInstance takes the preferences object itself, so a caller that already holds one can build
   * the view model without a provider.
   */
  public static AppearanceViewModel newInstance(UserPreferences userPreferences) {
    return new AppearanceViewModel(userPreferences);
  }
}
