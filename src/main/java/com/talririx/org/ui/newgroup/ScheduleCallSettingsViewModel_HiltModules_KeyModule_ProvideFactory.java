/*
 * Provides the schedule call settings KeyModule flag as a Factory<Boolean>, sharing one lazily
 * created instance across all create() calls.
 */
package com.talririx.org.ui.newgroup;

import dagger.internal.Factory;

public final class ScheduleCallSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  /**
   * Each call returns the boxed value of KeyModule.provide(), which is always true.
   */
  @Override
  public Boolean get() {
    return provide();
  }

  public static ScheduleCallSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ScheduleCallSettingsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ScheduleCallSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ScheduleCallSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
