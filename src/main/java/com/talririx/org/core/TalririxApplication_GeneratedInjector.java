package com.talririx.org.core;

/**
 * Lets the singleton component set the injected fields of TalririxApplication.
 */
@SuppressWarnings({
    "deprecation",
    "nullness:initialization.fields.uninitialized"
})
public interface TalririxApplication_GeneratedInjector {
  void injectTalririxApplication(TalririxApplication talririxApplication);
}
