package com.talririx.org.data.repository

import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.AddContactRequest
import com.talririx.org.data.api.dto.ContactDto
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds a single in-memory snapshot of the user's contact list so the app
 * doesn't have to refetch on every screen. Adding or removing a contact
 * refreshes the snapshot.
 */
@Singleton
class ContactsRepository @Inject constructor(
    private val apiService: ApiService,
) {
    private val _contacts = MutableStateFlow<List<ContactDto>>(emptyList())
    val contacts: StateFlow<List<ContactDto>> = _contacts.asStateFlow()

    /**
     * Tracked separately because an empty list is both the initial value and a valid loaded
     * result.
     */
    private var loaded = false

    suspend fun ensureLoaded() {
        if (!loaded) {
            refresh()
        }
    }

    suspend fun refresh() {
        val response = apiService.getContacts()
        _contacts.value = response.contacts
        // Set only after a successful fetch, so if getContacts throws, the next ensureLoaded call
        // retries.
        loaded = true
    }

    /**
     * Whether [userId] is currently a contact of the signed-in user.
     * Returns false (and never throws) if the snapshot hasn't been loaded yet.
     */
    fun isContact(userId: String): Boolean {
        return _contacts.value.any { it.id == userId }
    }

    suspend fun addContact(userId: String, firstName: String, lastName: String?): ContactDto? {
        val response = apiService.addContact(
            targetUserId = userId,
            body = AddContactRequest(firstName = firstName, lastName = lastName),
        )
        // Refetches instead of inserting the response; if this refresh throws, the contact was
        // still added on the server.
        refresh()
        return response.contact
    }

    suspend fun removeContact(userId: String) {
        apiService.removeContact(userId)
        refresh()
    }
}
