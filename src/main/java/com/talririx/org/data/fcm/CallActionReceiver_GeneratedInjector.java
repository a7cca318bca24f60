/*
 * Declares the hook a component implements to inject a CallActionReceiver.
 */
package com.talririx.org.data.fcm;

public interface CallActionReceiver_GeneratedInjector {
  void injectCallActionReceiver(CallActionReceiver callActionReceiver);
}
