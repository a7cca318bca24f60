/*
 * Gives Dagger a single shared factory through create(); each call to get() or newInstance()
 * returns a freshly constructed FoldersChangedBus rather than a cached one.
 */
package com.talririx.org.core;

import dagger.internal.Factory;

public final class FoldersChangedBus_Factory implements Factory<FoldersChangedBus> {
  @Override
  public FoldersChangedBus get() {
    return newInstance();
  }

  public static FoldersChangedBus_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FoldersChangedBus newInstance() {
    return new FoldersChangedBus();
  }

  private static final class InstanceHolder {
    private static final FoldersChangedBus_Factory INSTANCE = new FoldersChangedBus_Factory();
  }
}
