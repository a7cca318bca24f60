/*
 * Creates UpdateViewModel instances for Dagger. On every call, get asks the stored UpdateManager
 * provider for a value and hands it to newInstance, which calls the view model's constructor.
 */
package com.talririx.org.ui.update;

import com.talririx.org.data.update.UpdateManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateViewModel_Factory implements Factory<UpdateViewModel> {
  private final Provider<UpdateManager> updateManagerProvider;

  public UpdateViewModel_Factory(Provider<UpdateManager> updateManagerProvider) {
    this.updateManagerProvider = updateManagerProvider;
  }

  @Override
  public UpdateViewModel get() {
    // The provider is asked again on each call, and nothing is cached in this factory.
    return newInstance(updateManagerProvider.get());
  }

  public static UpdateViewModel_Factory create(Provider<UpdateManager> updateManagerProvider) {
    return new UpdateViewModel_Factory(updateManagerProvider);
  }

  public static UpdateViewModel newInstance(UpdateManager updateManager) {
    return new UpdateViewModel(updateManager);
  }
}
