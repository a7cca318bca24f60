// Test-classpath Robolectric hook (not app code): installs the AndroidKeyStore stand-in as each test's
// environment is set up, before Robolectric creates the manifest's TalririxApplication, whose Hilt
// graph builds TokenStorage (encrypted preferences keyed in the AndroidKeyStore) at start.
package stubs.keystore

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

class KeyStoreStandInPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() = AndroidKeyStoreStandIn.install()
}
