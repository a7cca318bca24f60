/*
 * Holds the profile screen's state as separate flows: the loaded user, an edit form, an editing
 * flag and an avatar-upload flag. The user is fetched from the repository on creation. openEdit
 * copies that user into the form, and the on...Change setters update the form field by field.
 * saveProfile validates the form, sends it and then replaces the loaded user with the server's
 * answer. uploadAvatar patches only the avatar URL of the user already loaded.
 */
package com.talririx.org.ui.profile

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.userMessage
import com.talririx.org.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Upper bounds on name and bio length; the setters cut input to them and saveProfile checks them
 * again.
 */
const val PROFILE_NAME_MAX_LENGTH = 50
const val PROFILE_BIO_MAX_LENGTH = 160

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val userRepository: UserRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    private val _uiState = MutableStateFlow<ProfileUiState>(ProfileUiState.Loading)
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    private val _editState = MutableStateFlow(EditState())
    val editState: StateFlow<EditState> = _editState.asStateFlow()

    private val _isEditing = MutableStateFlow(false)
    val isEditing: StateFlow<Boolean> = _isEditing.asStateFlow()

    private val _avatarUploading = MutableStateFlow(false)
    val avatarUploading: StateFlow<Boolean> = _avatarUploading.asStateFlow()

    init { loadProfile() }

    /**
     * Can be called again to retry; it shows Loading again first. On failure only uiState changes,
     * so the edit form keeps its earlier values.
     */
    fun loadProfile() {
        viewModelScope.launch {
            _uiState.value = ProfileUiState.Loading
            try {
                val user = userRepository.getMe()
                _uiState.value = ProfileUiState.Success(user)
                // Shows the username without one leading "@" (for example "@anna" becomes "anna");
                // a null username or bio becomes "".
                _editState.value = EditState(
                    name = user.name,
                    username = user.username?.removePrefix("@") ?: "",
                    bio = user.bio ?: ""
                )
            } catch (e: Exception) {
                _uiState.value = ProfileUiState.Error(e.userMessage("Не удалось загрузить профиль"))
            }
        }
    }

    fun openEdit() {
        // Does nothing unless a profile has loaded. Otherwise it rebuilds the form from the loaded
        // user, which drops any unsaved edits.
        val user = (_uiState.value as? ProfileUiState.Success)?.user ?: return
        _editState.value = EditState(
            name     = user.name,
            username = user.username?.removePrefix("@") ?: "",
            bio      = user.bio ?: ""
        )
        _isEditing.value = true
    }

    fun closeEdit() {
        _isEditing.value = false
        // Typed values stay in the form; only the error message is cleared.
        _editState.value = _editState.value.copy(error = null)
    }

    fun onNameChange(value: String)     { _editState.value = _editState.value.copy(name     = value.take(PROFILE_NAME_MAX_LENGTH),     error = null) }
    fun onUsernameChange(value: String) { _editState.value = _editState.value.copy(username = value.removePrefix("@"), error = null) }
    fun onBioChange(value: String)      { _editState.value = _editState.value.copy(bio      = value.take(PROFILE_BIO_MAX_LENGTH),      error = null) }

    fun saveProfile() {
        val state = _editState.value
        when {
            // The checks run in this order, and the first one that fails sets the error and
            // returns before any request is made.
            state.name.isBlank()               -> { _editState.value = state.copy(error = "Имя не может быть пустым"); return }
            state.name.length > PROFILE_NAME_MAX_LENGTH  -> { _editState.value = state.copy(error = "Имя максимум ${PROFILE_NAME_MAX_LENGTH} символов");    return }
            state.bio.length > PROFILE_BIO_MAX_LENGTH -> { _editState.value = state.copy(error = "\"О себе\" максимум ${PROFILE_BIO_MAX_LENGTH} символов"); return }
        }
        viewModelScope.launch {
            // Builds from the snapshot taken before launch, so it also clears any earlier error.
            _editState.value = state.copy(isSaving = true, error = null)
            try {
                // Values are trimmed; a username or bio that is blank after trimming is sent as
                // null.
                val updated = userRepository.updateProfile(
                    name     = state.name.trim(),
                    username = state.username.trim().ifBlank { null },
                    bio      = state.bio.trim().ifBlank { null }
                )
                _uiState.value = ProfileUiState.Success(updated)
                _isEditing.value = false
            } catch (e: Exception) {
                // Copies the current form rather than the snapshot, so edits typed during the
                // request survive a failure.
                _editState.value = _editState.value.copy(
                    isSaving = false,
                    error    = e.userMessage("Не удалось сохранить")
                )
            }
        }
    }

    /**
     * Upload avatar.
     * @param croppedBytes final cropped image used as the avatar
     * @param originalBytes original image before any processing, if available
     */
    fun uploadAvatar(croppedBytes: ByteArray, originalBytes: ByteArray?) {
        viewModelScope.launch {
            _avatarUploading.value = true
            try {
                val url = userRepository.uploadAvatar(croppedBytes, originalBytes)
                // If no profile is loaded when the upload finishes, the returned URL is dropped.
                val currentUser = (_uiState.value as? ProfileUiState.Success)?.user ?: return@launch
                _uiState.value = ProfileUiState.Success(currentUser.copy(avatar = url))
            } catch (e: Exception) {
                // A failed upload is only logged; the user sees no error state.
                Log.e("Talririx", "Avatar upload failed: ${e.message}")
            } finally {
                // Runs on success, on failure and on the early return, so the upload flag is
                // always cleared.
                _avatarUploading.value = false
            }
        }
    }
}
