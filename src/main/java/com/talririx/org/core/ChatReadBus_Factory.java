/*
 * Supplies ChatReadBus objects to Dagger: create() hands back one shared factory kept in a lazily
 * loaded holder class, and every get() builds a new bus.
 */
package com.talririx.org.core;

import dagger.internal.Factory;

public final class ChatReadBus_Factory implements Factory<ChatReadBus> {
  @Override
  public ChatReadBus get() {
    return newInstance();
  }

  public static ChatReadBus_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ChatReadBus newInstance() {
    return new ChatReadBus();
  }

  private static final class InstanceHolder {
    private static final ChatReadBus_Factory INSTANCE = new ChatReadBus_Factory();
  }
}
