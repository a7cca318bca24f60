/*
 * Factory for NavigationEventBus with no dependencies: the holder class creates the one factory
 * instance on first use, and get() delegates to newInstance() for a new bus each call.
 */
package com.talririx.org.core;

import dagger.internal.Factory;

public final class NavigationEventBus_Factory implements Factory<NavigationEventBus> {
  @Override
  public NavigationEventBus get() {
    return newInstance();
  }

  public static NavigationEventBus_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NavigationEventBus newInstance() {
    return new NavigationEventBus();
  }

  private static final class InstanceHolder {
    private static final NavigationEventBus_Factory INSTANCE = new NavigationEventBus_Factory();
  }
}
