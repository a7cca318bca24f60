package com.talririx.org.ui.session

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.AuthEventBus
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.repository.AuthRepository
import com.talririx.org.data.repository.ChatListCacheRepository
import com.talririx.org.data.repository.DecryptedCacheRepository
import com.talririx.org.data.repository.KeysRepository
import com.talririx.org.data.repository.MessageListCacheRepository
import com.talririx.org.data.socket.SocketEvent
import com.talririx.org.data.socket.SocketManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Состояние сессии: считает, авторизован ли пользователь,
 * и инициирует disconnect при logout.
 */
@HiltViewModel
class SessionViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val keysRepository: KeysRepository,
    private val socketManager: SocketManager,
    private val authEventBus: AuthEventBus,
    private val tokenStorage: TokenStorage,
    private val messageListCacheRepository: MessageListCacheRepository,
    private val chatListCacheRepository: ChatListCacheRepository,
    private val decryptedCacheRepository: DecryptedCacheRepository,
) : ViewModel() {

    /**
     * Seeded synchronously so the first composition already shows the right screen; refresh()
     * rereads the repository later.
     */
    private val _isLoggedIn = mutableStateOf(authRepository.isLoggedIn())
    val isLoggedIn: State<Boolean> = _isLoggedIn

    init {
        // Если уже залогинен при запуске — подключаемся.
        if (authRepository.isLoggedIn()) socketManager.connect()

        // Принудительный выход → logout.
        viewModelScope.launch {
            // A forced logout from the bus and one from the socket may both arrive; logout()
            // tolerates repeats since each step only clears state.
            authEventBus.forceLogout.collect { logout() }
        }

        // События сокета: принудительный выход или очистка по сроку хранения.
        viewModelScope.launch {
            socketManager.events.collect { event ->
                when (event) {
                    is SocketEvent.ForceLogout -> logout()
                    is SocketEvent.RetentionPurge -> purgeLocalHistory()
                    else -> Unit
                }
            }
        }
    }

    fun onLoggedIn() {
        _isLoggedIn.value = true
        // Connect only after the flag flips, mirroring the startup check in init.
        socketManager.connect()
    }

    fun refresh() {
        _isLoggedIn.value = authRepository.isLoggedIn()
    }

    fun logout() {
        // The user id is read before authRepository.logout(), which may clear the stored token;
        // reading it afterwards could yield null and skip the per-user cache cleanup below.
        val viewerId = tokenStorage.getUserId()
        socketManager.disconnect()
        keysRepository.clearCache()
        authRepository.logout()
        _isLoggedIn.value = false

        // Чистим локальные кэши пользователя на выходе.
        // Cache clearing runs after the state already reads false, so the UI switches to
        // logged-out without waiting for these suspend calls. A forced logout after a refused
        // refresh finds the user id already cleared: the per-user caches are then left, and the
        // decrypted cache, which holds no user id, is cleared all the same.
        viewModelScope.launch {
            if (viewerId != null) {
                messageListCacheRepository.clearAll(viewerId)
                chatListCacheRepository.clearAll(viewerId)
            }
            decryptedCacheRepository.clearAll()
        }
    }

    /**
     * Локальная «зачистка по сроку хранения»: после retention_purge
     * стираем кэш диалогов, списка чатов и расшифрованное содержимое.
     */
    private fun purgeLocalHistory() {
        // Without a user id there is nothing to scope the purge to, so it is skipped entirely,
        // including the decrypted cache.
        val viewerId = tokenStorage.getUserId() ?: return
        viewModelScope.launch {
            messageListCacheRepository.clearAll(viewerId)
            chatListCacheRepository.clearAll(viewerId)
            decryptedCacheRepository.clearAll()
            Log.i(
                "Talririx",
                "Локальная история очищена по сроку хранения",
            )
        }
    }
}
