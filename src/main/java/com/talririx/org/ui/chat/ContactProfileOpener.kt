/*
 * Forwards a contact's uid unchanged to the profile-opening callback.
 */
package com.talririx.org.ui.chat

internal class ContactProfileOpener(private val onOpenContactProfile: (String) -> Unit) : (String) -> Unit {
    override fun invoke(uid: String) = onOpenContactProfile(uid)
}
