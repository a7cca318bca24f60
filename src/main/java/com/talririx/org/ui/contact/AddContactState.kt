/*
 * States of the add-contact flow: not started, request in progress, added, or failed with a
 * message to show.
 */
package com.talririx.org.ui.contact

sealed class AddContactState {
    data object Idle : AddContactState()
    data object Loading : AddContactState()
    data object Success : AddContactState()
    data class Error(val message: String) : AddContactState()
}
