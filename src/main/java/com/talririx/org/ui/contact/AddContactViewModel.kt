/*
 * Builds the add-contact screen from its navigation arguments when created. On each accepted
 * addContact call, it sends the trimmed names to the repository on viewModelScope. The result is
 * exposed through state, which starts at Idle, becomes Loading, and ends at Success or Error.
 * Calls made while Loading are ignored.
 */
package com.talririx.org.ui.contact

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talririx.org.core.userMessage
import com.talririx.org.data.repository.ContactsRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import java.net.URLDecoder

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AddContactViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val contactsRepository: ContactsRepository
) : ViewModel() {

    /**
     * If there is no userId argument, construction throws, so the screen cannot exist without one.
     */
    val userId: String = savedStateHandle["userId"]
        ?: throw IllegalStateException("Required value was null.")

    // Navigation arguments arrive URL-encoded; keep the raw value if decoding fails.
    val name: String = savedStateHandle.get<String?>("name")
        ?.let { try { URLDecoder.decode(it, "UTF-8") } catch (_: Exception) { it } }
        ?: ""

    /**
     * Unlike name, which falls back to "", a missing or blank username or avatar becomes null
     * after decoding.
     */
    val username: String? = savedStateHandle.get<String?>("username")
        ?.let { try { URLDecoder.decode(it, "UTF-8") } catch (_: Exception) { it } }
        ?.takeIf { it.isNotBlank() }

    val avatar: String? = savedStateHandle.get<String?>("avatar")
        ?.let { try { URLDecoder.decode(it, "UTF-8") } catch (_: Exception) { it } }
        ?.takeIf { it.isNotBlank() }

    private val _state = MutableStateFlow<AddContactState>(AddContactState.Idle)
    val state: StateFlow<AddContactState> = _state.asStateFlow()

    fun addContact(firstName: String, lastName: String) {
        // The check and the switch to Loading both run before launch. A second tap during a
        // request is therefore dropped, while Success or Error still allow another try.
        if (firstName.isBlank() || _state.value is AddContactState.Loading) return
        _state.value = AddContactState.Loading
        viewModelScope.launch {
            try {
                // For example, " Ann " and " " are sent as firstName "Ann" and lastName null.
                contactsRepository.addContact(
                    userId = userId,
                    firstName = firstName.trim(),
                    lastName = lastName.trim().ifBlank { null }
                )
                _state.value = AddContactState.Success
            } catch (e: Exception) {
                // On any exception the state becomes Error, with the message that userMessage
                // builds from the given fallback text.
                _state.value = AddContactState.Error(e.userMessage("Не удалось добавить в контакты"))
            }
        }
    }
}
