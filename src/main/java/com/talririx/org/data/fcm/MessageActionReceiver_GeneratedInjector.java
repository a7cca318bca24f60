/*
 * Declares the hook a component implements to inject a MessageActionReceiver.
 */
package com.talririx.org.data.fcm;

public interface MessageActionReceiver_GeneratedInjector {
  void injectMessageActionReceiver(MessageActionReceiver messageActionReceiver);
}
