/*
 * An empty final class whose annotations only silence deprecation and field-initialization
 * warnings.
 */
package com.talririx.org.core;

@SuppressWarnings({
    "deprecation",
    "nullness:initialization.fields.uninitialized"
})
public final class TalririxApplication_ComponentTreeDeps {
}
