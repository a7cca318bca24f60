/*
 * Declares the Dagger component hook that fills a MainActivity's fields.
 */
package com.talririx.org;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
