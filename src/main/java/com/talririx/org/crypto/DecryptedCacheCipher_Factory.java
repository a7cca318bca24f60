/*
 * Supplies DecryptedCacheCipher instances to Dagger: the factory is one shared instance, while get
 * builds a new cipher on every call.
 */
package com.talririx.org.crypto;

import dagger.internal.Factory;

public final class DecryptedCacheCipher_Factory implements Factory<DecryptedCacheCipher> {
  @Override
  public DecryptedCacheCipher get() {
    return newInstance();
  }

  public static DecryptedCacheCipher_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DecryptedCacheCipher newInstance() {
    return new DecryptedCacheCipher();
  }

  /**
   * The holder defers creating the shared factory until create first reads INSTANCE.
   */
  private static final class InstanceHolder {
    private static final DecryptedCacheCipher_Factory INSTANCE = new DecryptedCacheCipher_Factory();
  }
}
