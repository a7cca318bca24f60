/*
 * Holds the state of a contact's profile screen and the actions that screen can take on that
 * contact. load records the user id, fetches the profile and then the avatar history, and in a
 * second coroutine asks the contacts repository to load its list. contactAlias and isContact
 * combine that stored id with the repository's contacts flow, so they follow changes to the
 * address book without further calls. removeContact needs load to have run first; openChatWith and
 * toggleBlock take the id as an argument and report results through callbacks.
 */
package com.talririx.org.ui.contact

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.userMessage
import com.talririx.org.data.api.dto.AvatarHistoryItemDto
import com.talririx.org.data.api.dto.aliasName
import com.talririx.org.data.repository.ChatRepository
import com.talririx.org.data.repository.ContactsRepository
import com.talririx.org.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

// ── ViewModel ─────────────────────────────────────────────────────────────────

@HiltViewModel
class ContactProfileViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val chatRepository: ChatRepository,
    private val contactsRepository: ContactsRepository,
) : ViewModel() {

    /**
     * Starts as Loading and goes back to Loading on each load call; toggleBlock only edits it
     * while it holds Success.
     */
    private val _uiState = MutableStateFlow<ContactProfileUiState>(ContactProfileUiState.Loading)
    val uiState: StateFlow<ContactProfileUiState> = _uiState.asStateFlow()

    // userId загруженного контакта — нужен для отслеживания alias и isContact реактивно
    private val _loadedUserId = MutableStateFlow<String?>(null)

    /**
     * Alias контакта — реактивно обновляется через Flow при изменениях списка контактов
     * в репозитории. null, если контакта нет в адресной книге.
     */
    val contactAlias: StateFlow<String?> = combine(
        contactsRepository.contacts,
        _loadedUserId,
    ) { contacts, userId ->
        userId
            ?.let { id -> contacts.firstOrNull { it.id == id }?.aliasName() }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** true, если контакт есть в адресной книге. */
    val isContact: StateFlow<Boolean> = combine(
        contactsRepository.contacts,
        _loadedUserId,
    ) { contacts, userId ->
        userId?.let { id -> contacts.any { it.id == id } } ?: false
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * Written only by load, after the profile has loaded; a failed history fetch leaves the list
     * as it was.
     */
    private val _avatarHistory = MutableStateFlow<List<AvatarHistoryItemDto>>(emptyList())
    val avatarHistory: StateFlow<List<AvatarHistoryItemDto>> = _avatarHistory.asStateFlow()

    // ---- Действия над контактом ----

    /** Удалить контакт из адресной книги */
    fun removeContact(onDone: () -> Unit = {}) {
        // Returns silently if load has never run; onDone is called only after the repository call
        // succeeds, and failures are only logged.
        val userId = _loadedUserId.value ?: return
        viewModelScope.launch {
            try {
                contactsRepository.removeContact(userId)
                onDone()
            } catch (e: Exception) {
                Log.e("Talririx", "removeContact failed: ${e.message}")
            }
        }
    }

    fun load(userId: String) {
        // Set before any fetch, so contactAlias and isContact switch to the new id at once, even
        // if the profile request later fails.
        _loadedUserId.value = userId
        _uiState.value = ContactProfileUiState.Loading
        viewModelScope.launch {
            try {
                val user = userRepository.getUserProfile(userId)
                _uiState.value = ContactProfileUiState.Success(user = user)

                // Загружаем историю аватаров отдельно — ошибка не должна блокировать профиль
                try {
                    // The inner try keeps a failed history fetch from turning an already shown
                    // Success into Error.
                    val history = userRepository.getUserAvatars(userId)
                    _avatarHistory.value = history
                } catch (e: Exception) {
                    Log.w("Talririx", "Не удалось загрузить историю аватаров", e)
                }
            } catch (e: Exception) {
                _uiState.value = ContactProfileUiState.Error(
                    e.userMessage("Не удалось загрузить профиль")
                )
            }
        }
        // Загружаем контакты — contactAlias и isContact обновятся через Flow combine
        viewModelScope.launch {
            // Runs in its own coroutine, in parallel with the profile fetch; if it fails,
            // isContact and contactAlias are computed from whatever contacts list the repository
            // already holds.
            try { contactsRepository.ensureLoaded() }
            catch (e: Exception) { Log.w("Talririx", "ensureLoaded contacts failed: ${e.message}") }
        }
    }

    fun openChatWith(
        userId: String,
        onSuccess: (chatId: String, title: String, avatarUrl: String?, peerId: String) -> Unit,
        onError: (String) -> Unit,
    ) {
        viewModelScope.launch {
            try {
                // The title falls back to "Чат" when displayName is null, and the caller's userId
                // is passed back as peerId.
                val chat = chatRepository.createPrivateChat(userId)
                onSuccess(
                    chat.id,
                    chat.displayName ?: "Чат",
                    chat.displayAvatar,
                    userId,
                )
            } catch (e: Exception) {
                onError(e.userMessage("Не удалось открыть чат"))
            }
        }
    }

    fun toggleBlock(userId: String, onError: (String) -> Unit) {
        // Works only on a loaded profile; in Loading or Error it returns without calling onError.
        val currentState = _uiState.value as? ContactProfileUiState.Success ?: return
        val wasBlocked = currentState.user.iBlockedThem

        // Оптимистичное обновление
        _uiState.value = currentState.copy(
            user = currentState.user.copy(iBlockedThem = !wasBlocked)
        )

        viewModelScope.launch {
            try {
                // The returned value is taken as the server's real block state. For example,
                // wasBlocked false makes the screen show true at once; if the server returns true
                // nothing is written, and if it returns false the state is set to false.
                val nowBlocked = userRepository.toggleBlock(userId)
                // Подтверждаем реальное состояние от сервера
                val freshState = _uiState.value as? ContactProfileUiState.Success ?: return@launch
                if (freshState.user.iBlockedThem != nowBlocked) {
                    _uiState.value = freshState.copy(
                        user = freshState.user.copy(iBlockedThem = nowBlocked)
                    )
                }
            } catch (e: Exception) {
                // Откатываем оптимистичное изменение
                val rollbackState = _uiState.value as? ContactProfileUiState.Success ?: return@launch
                // Restores wasBlocked onto the current Success state rather than the captured one,
                // so other profile changes made meanwhile are kept.
                _uiState.value = rollbackState.copy(
                    user = rollbackState.user.copy(iBlockedThem = wasBlocked)
                )
                onError(e.userMessage("Не удалось изменить блокировку"))
            }
        }
    }
}
