/*
 * Loads, shows and saves the user's privacy settings, and also handles the local decrypted-content
 * cache switch and admin eligibility. On creation it starts the admin check and the first load
 * together, each in its own coroutine. Loads and saves both write into the one uiState flow, so
 * whichever finishes last decides what the screen shows. Saving progress is tracked separately in
 * its own flag.
 */
package com.talririx.org.ui.profile

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.userMessage
import com.talririx.org.data.api.dto.PrivacyDto
import com.talririx.org.data.local.UserPreferences
import com.talririx.org.data.repository.DecryptedCacheRepository
import com.talririx.org.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class PrivacyViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val userPreferences: UserPreferences,
    private val decryptedCacheRepository: DecryptedCacheRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<PrivacyUiState>(PrivacyUiState.Loading)
    val uiState: StateFlow<PrivacyUiState> = _uiState.asStateFlow()

    private val _saving = MutableStateFlow(false)
    val saving: StateFlow<Boolean> = _saving.asStateFlow()

    /**
     * Reads false until the preference flow first emits, and keeps collecting for five seconds
     * after the last subscriber leaves, so short gaps between subscribers do not restart the
     * upstream.
     */
    val cacheDecryptedEnabled: StateFlow<Boolean> = userPreferences.cacheDecryptedContent
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    private val _adminEligible = MutableStateFlow(false)
    val adminEligible: StateFlow<Boolean> = _adminEligible.asStateFlow()

    init {
        // Runs separately from loadPrivacy, so adminEligible may still be false while the settings
        // are already on screen.
        viewModelScope.launch { _adminEligible.value = userRepository.checkAdminEligible() }
        loadPrivacy()
    }

    /** Requests an admin entry code. Returns null on failure. */
    suspend fun requestAdminEntryCode(): String? = try {
        userRepository.createAdminEntryCode()
    } catch (_: Exception) {
        null
    }

    fun setCacheDecryptedEnabled(enabled: Boolean) {
        viewModelScope.launch {
            userPreferences.setCacheDecryptedContent(enabled)
            // The cached content is cleared only when the switch is turned off, and only after the
            // new setting has been stored.
            if (!enabled) decryptedCacheRepository.clearAll()
        }
    }

    fun loadPrivacy() {
        viewModelScope.launch {
            // Reset to Loading first, so a retry after an Error shows progress again.
            _uiState.value = PrivacyUiState.Loading
            try {
                val user = userRepository.getMe()
                // A user without privacy data gets a default PrivacyDto rather than an error.
                _uiState.value = PrivacyUiState.Success(user.privacy ?: PrivacyDto())
            } catch (e: Exception) {
                _uiState.value = PrivacyUiState.Error(e.userMessage("Не удалось загрузить настройки"))
            }
        }
    }

    fun update(field: PrivacyField, value: String) {
        viewModelScope.launch {
            _saving.value = true
            try {
                // Only the one changed field is sent, and updatePrivacy returns a full PrivacyDto
                // that replaces the shown state as a whole.
                val updated = when (field) {
                    PrivacyField.ONLINE_STATUS -> userRepository.updatePrivacy(onlineStatus = value)
                    PrivacyField.AVATAR        -> userRepository.updatePrivacy(avatar = value)
                    PrivacyField.BIRTHDAY      -> userRepository.updatePrivacy(birthday = value)
                    PrivacyField.BIO           -> userRepository.updatePrivacy(bio = value)
                    PrivacyField.USERNAME      -> userRepository.updatePrivacy(username = value)
                    PrivacyField.CALLS         -> userRepository.updatePrivacy(calls = value)
                    PrivacyField.GROUPS        -> userRepository.updatePrivacy(groups = value)
                    PrivacyField.DM            -> userRepository.updatePrivacy(dm = value)
                }
                _uiState.value = PrivacyUiState.Success(updated)
            } catch (e: Exception) {
                // On failure the screen keeps whatever state it had before, and the error is only
                // logged.
                Log.e("Talririx", "updatePrivacy failed: ${e.message}")
            } finally {
                // Cleared in finally, so the saving indicator ends after both success and failure.
                _saving.value = false
            }
        }
    }

    companion object {
        /** The value PrivacyDto gives every setting the server leaves out. */
        const val DEFAULT_OPTION = "everyone"
    }
}

/**
 * Maps a stored option to its Russian label and returns any other value unchanged: "contacts"
 * gives "Мои контакты", while an unknown "friends" stays "friends".
 */
fun String.privacyLabel(): String = when (this) {
    "everyone" -> "Все"
    "contacts" -> "Мои контакты"
    "nobody" -> "Никто"
    else -> this
}
