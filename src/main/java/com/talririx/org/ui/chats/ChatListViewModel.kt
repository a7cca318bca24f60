package com.talririx.org.ui.chats

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.core.ChatReadBus
import com.talririx.org.core.FoldersChangedBus
import com.talririx.org.core.toFullUrl
import com.talririx.org.core.userMessage
import com.talririx.org.crypto.KeyMaterial
import com.talririx.org.crypto.MessageCipher
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.ContactDto
import com.talririx.org.data.api.dto.FolderDto
import com.talririx.org.data.api.dto.LastMessageDto
import com.talririx.org.data.api.dto.MessageDto
import com.talririx.org.data.api.dto.SearchUserDto
import com.talririx.org.data.api.dto.UserDto
import com.talririx.org.data.api.dto.aliasName
import com.talririx.org.data.local.TokenStorage
import com.talririx.org.data.local.db.RecentSearchEntity
import com.talririx.org.data.repository.BlockedUsersRepository
import com.talririx.org.data.repository.ChatListCacheRepository
import com.talririx.org.data.repository.ChatRepository
import com.talririx.org.data.repository.ContactsRepository
import com.talririx.org.data.repository.KeysRepository
import com.talririx.org.data.repository.RecentSearchRepository
import com.talririx.org.data.repository.UserRepository
import com.talririx.org.data.socket.OnlineStatusManager
import com.talririx.org.data.socket.SocketEvent
import com.talririx.org.data.socket.SocketManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.security.PrivateKey
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel экрана списка чатов.
 *
 * Состояния загрузки:
 * - Loading — идёт загрузка;
 * - Success — список чатов: закреплённые сверху, дальше — по времени последнего
 *   сообщения по убыванию;
 * - Error — сообщение об ошибке.
 *
 * Поиск по списку считается на клиенте по имени чата и именам/username участников.
 */
@HiltViewModel
class ChatListViewModel @Inject constructor(
    internal val chatRepository: ChatRepository,
    private val userRepository: UserRepository,
    private val socketManager: SocketManager,
    internal val foldersChangedBus: FoldersChangedBus,
    private val chatReadBus: ChatReadBus,
    private val blockedUsersRepository: BlockedUsersRepository,
    private val recentSearchRepository: RecentSearchRepository,
    private val contactsRepository: ContactsRepository,

    /** Ключи для расшифровки превью последних сообщений в E2E-чатах. */
    private val keysRepository: KeysRepository,

    /** Локальный снимок списка чатов. */
    private val chatListCacheRepository: ChatListCacheRepository,

    val onlineStatusManager: OnlineStatusManager,

    /** currentUserId нужен для скоупа recent-search вью и сравнения sender в lastMessage. */
    tokenStorage: TokenStorage,
) : ViewModel() {

    private val _uiState = MutableStateFlow<ChatListUiState>(ChatListUiState.Loading)
    val uiState: StateFlow<ChatListUiState> = _uiState.asStateFlow()

    val currentUserId: String? = tokenStorage.getUserId()

    /** Текущий пользователь (загружается при старте). */
    private val _currentUser = MutableStateFlow<UserDto?>(null)
    val currentUser: StateFlow<UserDto?> = _currentUser.asStateFlow()

    // ─────────── Поиск ───────────

    private val _searchActive = MutableStateFlow(false)
    val searchActive: StateFlow<Boolean> = _searchActive.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _searchFilter = MutableStateFlow(SearchFilter.ALL)
    val searchFilter: StateFlow<SearchFilter> = _searchFilter.asStateFlow()

    /** Результаты поиска юзеров (сервер + совпадения по alias'ам контактов). */
    private val _foundUsers = MutableStateFlow<List<SearchUserDto>>(emptyList())
    val foundUsers: StateFlow<List<SearchUserDto>> = _foundUsers.asStateFlow()

    private val _searchingUsers = MutableStateFlow(false)
    val searchingUsers: StateFlow<Boolean> = _searchingUsers.asStateFlow()

    /** id юзера, для которого сейчас создаётся чат — блокирует повторные тапы. */
    private val _creatingChatForUserId = MutableStateFlow<String?>(null)
    val creatingChatForUserId: StateFlow<String?> = _creatingChatForUserId.asStateFlow()

    /** Последние запросы поиска текущего юзера. */
    val recentSearches: StateFlow<List<RecentSearchEntity>> = run {
        // With no user id the flow observes the "" scope; recordRecentSearch and
        // removeRecentSearch skip writes in that case.
        val id = currentUserId ?: ""
        recentSearchRepository.observe(id)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    }

    /** Контакты владельца. */
    val contacts: StateFlow<List<ContactDto>> = contactsRepository.contacts

    // ─────────── Папки ───────────

    internal val _folders = MutableStateFlow<List<FolderDto>>(emptyList())
    val folders: StateFlow<List<FolderDto>> = _folders.asStateFlow()

    /**
     * id выбранной папки. null до первой загрузки; дефолт = «Все» после того как
     * [loadFolders] получит ответ. [setActiveFolder] переписывает значение.
     */
    private val _activeFolderId = MutableStateFlow<String?>(null)
    val activeFolderId: StateFlow<String?> = _activeFolderId.asStateFlow()

    /** id других пользователей, которых текущий юзер заблокировал (подгружаются с бэка). */
    private val _blockedUserIds = MutableStateFlow<Set<String>>(emptySet())
    val blockedUserIds: StateFlow<Set<String>> = _blockedUserIds.asStateFlow()

    /** Расшифрованные превью последних сообщений E2E-чатов. Ключ — id чата. */
    private val _decryptedPreviews = MutableStateFlow<Map<String, String>>(emptyMap())
    /**
     * Written from a Dispatchers.Default coroutine by read-then-assign, so two passes that finish
     * together can drop one pass's entries. Nothing is ever removed here; a chat whose preview
     * changes keeps its old decrypted text until a new decryption overwrites that key.
     */
    val decryptedPreviews: StateFlow<Map<String, String>> = _decryptedPreviews.asStateFlow()

    /**
     * Импортированный `encPriv` из сохранённых ключей, считается лениво.
     * null — ключей нет или импорт не удался.
     */
    private val myEncPrivateKey: PrivateKey? by lazy {
        val keys = keysRepository.getMyKeys() ?: return@lazy null
        try {
            KeyMaterial.importPrivateKey(keys.encPriv)
        } catch (e: Exception) {
            Log.e("Talririx", "Ошибка импорта приватного ключа (список чатов)", e)
            null
        }
    }

    init {
        // Регистрируем текущий девайс на бэке
        viewModelScope.launch { keysRepository.ensureDeviceRegistered() }

        loadCurrentUser()
        loadFolders()
        loadBlockedUsers()
        loadContactsForAliases()
        observeIncomingMessages()
        observeScheduledCallUpdates()
        observeSearchQuery()
        observeFoldersChanges()
        observeChatReads()
        observeContactAliasChanges()
    }

    /**
     * Расшифровывает превью последних сообщений E2E-чатов на [Dispatchers.Default] и
     * складывает результат в `_decryptedPreviews`.
     */
    private fun decryptPreviewsFor(chats: List<ChatDto>) {
        // The lazy key is resolved on the caller's thread the first time a list arrives; when
        // there are no keys or the import failed, no E2E preview is ever decrypted for this
        // ViewModel's lifetime.
        val priv = myEncPrivateKey ?: return  // ключи не инициализированы — пропускаем
        viewModelScope.launch(Dispatchers.Default) {
            // A chat yields an entry only when its last message is encrypted, has text, its peer
            // has a published key and it decrypts. A decryption exception is swallowed, so that chat simply keeps
            // whatever preview the map already holds.
            val decrypted = chats.mapNotNull { chat ->
                val last = chat.lastMessage ?: return@mapNotNull null
                if (!last.encrypted) return@mapNotNull null
                val text = last.text.ifBlank { return@mapNotNull null }
                // Личный чат: общий ключ с собеседником (для «Избранного» — с самим собой).
                val peerId = chat.otherUserId ?: currentUserId?.takeIf { chat.isSaved }
                    ?: return@mapNotNull null
                try {
                    val peer = keysRepository.getPeerEncPublicKey(peerId) ?: return@mapNotNull null
                    chat.id to MessageCipher.extractTextFromPayload(MessageCipher.decrypt(text, priv, peer))
                } catch (e: Exception) {
                    null
                }
            }
            // An empty result skips the write, so collectors of decryptedPreviews are not woken
            // when nothing new was decrypted.
            if (decrypted.isNotEmpty()) {
                _decryptedPreviews.value = _decryptedPreviews.value + decrypted
            }
        }
    }

    /** Подгружаем контакты при старте, чтобы alias'ы на чатах были актуальны. */
    private fun loadContactsForAliases() {
        viewModelScope.launch {
            try {
                contactsRepository.ensureLoaded()
            } catch (e: Exception) {
                Log.w("Talririx", "loadContactsForAliases failed: ${e.message}")
            }
        }
    }

    private fun loadBlockedUsers() {
        viewModelScope.launch {
            try {
                val users = blockedUsersRepository.getBlocked()
                _blockedUserIds.value = users.map { it.id }.toSet()
            } catch (e: Exception) {
                Log.w("Talririx", "loadBlockedUsers failed: ${e.message}")
            }
        }
    }

    private fun loadCurrentUser() {
        viewModelScope.launch {
            try {
                val me = userRepository.getMe()
                _currentUser.value = me
            } catch (e: Exception) {
                Log.w("Talririx", "loadCurrentUser failed: ${e.message}")
            }
        }
    }

    fun loadChats() {
        // Loading показываем только если список ещё ни разу не был загружен.
        val wasSuccess = _uiState.value is ChatListUiState.Success
        viewModelScope.launch {
            if (!wasSuccess) {
                _uiState.value = ChatListUiState.Loading
                // До ответа сервера показываем снимок из локального кэша.
                val cached = currentUserId?.let { chatListCacheRepository.getAll(it) }.orEmpty()
                if (cached.isNotEmpty() && _uiState.value !is ChatListUiState.Success) {
                    _uiState.value = ChatListUiState.Success(
                        applyContactAliases(sortChats(cached), contactsRepository.contacts.value),
                    )
                    decryptPreviewsFor(cached)
                }
            }
            try {
                val chats = chatRepository.getChats()
                _uiState.value = ChatListUiState.Success(
                    applyContactAliases(sortChats(chats), contactsRepository.contacts.value),
                )
                // Decryption works on the raw server list, not the sorted and aliased one;
                // previews are keyed by chat id, so the order does not matter.
                decryptPreviewsFor(chats)
                // Сохраняем снимок списка в локальный кэш.
                currentUserId?.let { me -> launch { chatListCacheRepository.replaceAll(me, chats) } }
            } catch (e: Exception) {
                Log.e("Talririx", "loadChats failed: ${e.userMessage()}")
                // При ошибке фонового рефреша не превращаем успешный UI в error-fullscreen —
                // юзер видит старый (или кэшированный) список. Полноэкранный error нужен только
                // на первом показе, когда юзер вообще ничего не видел.
                if (_uiState.value !is ChatListUiState.Success) {
                    _uiState.value = ChatListUiState.Error(e.userMessage(
                        "Не удалось загрузить список чатов.",
                    ))
                }
            }
        }
    }

    private fun loadFolders() {
        viewModelScope.launch {
            try {
                val list = chatRepository.getFolders()
                _folders.value = list
                // The default is set only on the first load, so a folder the user already picked
                // is not reset. If there is no folder named "Все", it stays null, and
                // chatsForActiveFolder then returns every chat.
                if (_activeFolderId.value == null) {
                    _activeFolderId.value = list.firstOrNull { it.name == "Все" }?.id
                }
            } catch (e: Exception) {
                Log.w("Talririx", "loadFolders failed: ${e.message}")
            }
        }
    }

    /**
     * Публичный рефреш папок. Если текущая выбранная папка пропала из списка —
     * [_activeFolderId] переключается на «Все».
     */
    fun refreshFolders() {
        viewModelScope.launch {
            try {
                val list = chatRepository.getFolders()
                _folders.value = list
                // Also true while nothing is selected (null matches no folder id), so a refresh
                // can fill in the default too.
                if (list.none { it.id == _activeFolderId.value }) {
                    _activeFolderId.value = list.firstOrNull { it.name == "Все" }?.id
                }
            } catch (e: Exception) {
                Log.w("Talririx", "refreshFolders failed: ${e.message}")
            }
        }
    }

    /** Подписывается на [FoldersChangedBus] и обновляет папки при каждом изменении. */
    private fun observeFoldersChanges() {
        viewModelScope.launch {
            foldersChangedBus.changes.collect {
                refreshFolders()
            }
        }
    }

    /**
     * Подписка на ContactsRepository — обновляет alias'ы чатов, когда контакт переименован
     * или удалён.
     */
    private fun observeContactAliasChanges() {
        viewModelScope.launch {
            contactsRepository.contacts.collect { contacts ->
                val current = _uiState.value
                if (current is ChatListUiState.Success) {
                    _uiState.value = ChatListUiState.Success(
                        applyContactAliases(current.chats, contacts),
                    )
                }
            }
        }
    }

    /**
     * Проставляет alias-имена из контакт-репозитория на приватные чаты. Для group/канал
     * и чатов без `otherUserId` ничего не меняется — alias работает только в разрезе
     * конкретного пользователя.
     */
    private fun applyContactAliases(
        chats: List<ChatDto>,
        contacts: List<com.talririx.org.data.api.dto.ContactDto>,
    ): List<ChatDto> {
        // With no contacts the same list instance is returned unchanged, even for chats that
        // already carry an alias from an earlier pass, so clearing every contact does not restore
        // the server names.
        if (contacts.isEmpty()) return chats
        val byId = contacts.associate { it.id to it.aliasName() }
        return chats.map { chat ->
            val otherId = chat.otherUserId ?: return@map chat
            val alias = byId[otherId] ?: return@map chat
            // displayName перезаписываем только у приватных — для групп alias
            // неприменим, там остаётся серверное имя.
            if (chat.type == "private") {
                chat.copy(displayName = alias)
            } else chat
        }
    }

    /** Подписывается на [ChatReadBus] — при прочтении чата обнуляем его unreadCount в локальном списке. */
    private fun observeChatReads() {
        viewModelScope.launch {
            chatReadBus.reads.collect { chatId ->
                updateChat(chatId) { chat -> chat.copy(unreadCount = 0) }
            }
        }
    }

    /** Выбираем активную папку. */
    fun setActiveFolder(folderId: String?) {
        _activeFolderId.value = folderId
    }

    private fun observeIncomingMessages() {
        viewModelScope.launch {
            socketManager.events
                .filterIsInstance<SocketEvent.NewMessage>()
                .collect { event ->
                    val current = _uiState.value as? ChatListUiState.Success ?: return@collect
                    val chats = applyNewMessage(current.chats, event.chatId, event.message)
                    _uiState.value = current.copy(chats = chats)
                    // The new last message of an E2E chat gets its own decrypted preview.
                    decryptPreviewsFor(chats.filter { it.id == event.chatId })
                }
        }
    }

    /** При изменении запланированного звонка перезагружаем список, чтобы обновить превью. */
    private fun observeScheduledCallUpdates() {
        viewModelScope.launch {
            ScheduledCallUpdatesFilterFlow(socketManager.events)
                .collect {
                    loadChats()
                }
        }
    }

    private fun applyNewMessage(
        chats: List<ChatDto>,
        chatId: String,
        message: com.talririx.org.data.api.dto.MessageDto,
    ): List<ChatDto> {
        val index = chats.indexOfFirst { it.id == chatId }
        // A message for a chat not in the list is ignored instead of adding a new row; that chat
        // appears only after a full reload.
        if (index == -1) return chats  // чата нет в списке — оставляем как есть

        val updated = chats.toMutableList()
        val existing = updated.removeAt(index)
        val preview = LastMessageDto(
            id = message.id,
            sender = message.sender?.id ?: "",
            type = message.type,
            text = message.text,
            createdAt = message.createdAt,
            media = message.media,
            mediaFiles = message.mediaFiles,
            forwardedFrom = message.forwardedFrom,
            encrypted = message.encrypted,
        )
        // A message with no sender counts as someone else's, unless currentUserId is also null, in
        // which case null == null makes it count as mine and the unread count is not raised.
        val isFromMe = message.sender?.id == currentUserId
        val newUnread = if (isFromMe) existing.unreadCount else existing.unreadCount + 1
        val merged = existing.copy(lastMessage = preview, unreadCount = newUnread)

        // The merged chat is placed first before the stable sort, so among chats with equal
        // createdAt, and among pinned chats, it ends up ahead of the others.
        return sortChats(listOf(merged) + updated)
    }

    // ─── Search ──────────────────────────────────────────────────────────

    fun openSearch() {
        _searchActive.value = true
        // Подгружаем контакты сразу при открытии поиска.
        viewModelScope.launch {
            try { contactsRepository.ensureLoaded() } catch (e: Exception) {
                Log.w("Talririx", "loadContacts failed: ${e.message}")
            }
        }
    }

    /** Записывает юзера в recent-searches. */
    fun recordRecentSearch(user: SearchUserDto) {
        val me = currentUserId ?: return
        viewModelScope.launch {
            recentSearchRepository.record(me, user)
        }
    }

    fun recordRecentSearchFromChat(chat: ChatDto) {
        val userId = chat.otherUserId ?: return
        // The local alias (displayName) wins over the server name; username is left null because
        // ChatDto has none to offer here.
        val name = chat.displayName ?: chat.name ?: ""
        recordRecentSearch(SearchUserDto(
            id = userId,
            name = name,
            username = null,
            avatar = chat.displayAvatar ?: chat.avatar,
        ))
    }

    fun removeRecentSearch(userId: String) {
        val me = currentUserId ?: return
        viewModelScope.launch {
            recentSearchRepository.remove(me, userId)
        }
    }

    fun closeSearch() {
        _searchActive.value = false
        _searchQuery.value = ""
        _searchFilter.value = SearchFilter.ALL
        _foundUsers.value = emptyList()
    }

    fun onQueryChange(value: String) { _searchQuery.value = value }

    fun setFilter(filter: SearchFilter) { _searchFilter.value = filter }

    /**
     * Debounce поиска юзеров (сетевой вызов). Локальная фильтрация чатов делается
     * синхронно в [filteredChats] — ей не нужен debounce.
     */
    private fun observeSearchQuery() {
        viewModelScope.launch {
            _searchQuery
                .debounce(300)
                .distinctUntilChanged()
                .collect(SearchQueryCollector(this@ChatListViewModel))
        }
    }

    internal suspend fun runUsersSearch(query: String) {
        // GROUPS-фильтр не подразумевает поиск юзеров — очищаем и не дёргаем сеть.
        if (_searchFilter.value == SearchFilter.GROUPS) {
            _foundUsers.value = emptyList()
            return
        }
        // A single character (or an empty string) clears the results without a network call; 2 is
        // the minimum query length sent to the server.
        if (query.length < 2) {
            _foundUsers.value = emptyList()
            _searchingUsers.value = false
            return
        }
        _searchingUsers.value = true
        try {
            val found = userRepository.searchUsers(query)
            // Добавляем совпадения по алиасам контактов — переименования локальны,
            // серверный поиск их не видит.
            val withAliases = mergeAliasMatches(found, query)
            _foundUsers.value = withAliases
        } catch (e: Exception) {
            Log.w("Talririx", "searchUsers failed: ${e.userMessage()}")
            // A failed search shows an empty result rather than stale hits from the previous
            // query.
            _foundUsers.value = emptyList()
        } finally {
            _searchingUsers.value = false
        }
    }

    /**
     * Матчит [query] по алиасам контактов и возвращает объединение с [serverResults] —
     * дубли по id убираются, серверный вариант в приоритете.
     */
    private fun mergeAliasMatches(
        serverResults: List<SearchUserDto>,
        query: String,
    ): List<SearchUserDto> {
        // Server results come first and win over a contact with the same id, so a local alias
        // never duplicates a server row.
        val serverIds = serverResults.map { it.id }.toHashSet()
        val localMatches = contactsRepository.contacts.value
            .filter { it.id !in serverIds }
            .filter { it.aliasName().contains(query, ignoreCase = true) }
            .map { contact ->
                SearchUserDto(
                    id = contact.id,
                    name = contact.aliasName(),
                    username = contact.username,
                    avatar = contact.avatar,
                )
            }
        return serverResults + localMatches
    }

    // ─── Derived ─────────────────────────────────────────────────────────

    /** Список чатов, отфильтрованный по поисковой строке + [SearchFilter].
     *  Клиентские предикаты поверх уже загруженного набора. */
    fun filteredChats(): List<ChatDto> {
        // Uses the full list, not the folder view; search ignores the active folder.
        var chats = (_uiState.value as? ChatListUiState.Success)?.chats ?: emptyList()
        // Example: "  Ann " becomes "ann", which matches the name "Anna" or the username "annie".
        val q = _searchQuery.value.trim().lowercase()
        if (q.isEmpty()) return chats

        // При PEOPLE/CONTACTS чаты не показываем — результаты идут из foundUsers.
        if (_searchFilter.value == SearchFilter.PEOPLE || _searchFilter.value == SearchFilter.CONTACTS) {
            return emptyList()
        }

        // GROUPS — оставляем только type="group".
        if (_searchFilter.value == SearchFilter.GROUPS) chats = chats.filter { it.type == "group" }

        chats = chats.filter { chat ->
            val name = (chat.displayName ?: chat.name ?: "").lowercase()
            if (name.contains(q)) return@filter true
            chat.participants.any { p ->
                val user = p.user ?: return@any false
                user.name.lowercase().contains(q) ||
                    (user.username?.lowercase()?.contains(q) == true)
            }
        }
        return chats
    }

    /** Результаты поиска юзеров с применёнными alias'ами; в режиме ALL — без тех,
     *  с кем уже есть приват-чат. */
    fun filteredFoundUsers(): List<SearchUserDto> {
        val raw = _foundUsers.value
        // Returns the same empty list so Compose sees no change.
        if (raw.isEmpty()) return raw

        val byId = contactsRepository.contacts.value.associate { it.id to it.aliasName() }
        val withAliases = if (byId.isEmpty()) raw else raw.map { user ->
            val alias = byId[user.id]
            if (alias != null) user.copy(name = alias) else user
        }

        if (_searchFilter.value != SearchFilter.ALL) return withAliases

        // В ALL-режиме скрываем юзеров, с которыми уже есть приват-чат.
        val privateChatUserIds = (_uiState.value as? ChatListUiState.Success)
            ?.chats
            ?.filter { it.type == "private" }
            ?.mapNotNull { it.otherUserId }
            ?.toHashSet()
            ?: emptySet()
        return withAliases.filter { it.id !in privateChatUserIds }
    }

    /**
     * Тап по строке результата поиска юзеров — создаёт приват-чат и зовёт [onReady]
     * для навигации.
     */
    fun openChatWithUser(
        user: SearchUserDto,
        onReady: (chatId: String, name: String, avatar: String?, otherUserId: String) -> Unit,
    ) {
        // Only one chat creation runs at a time across all users; the guard is checked before
        // launch but set inside it, so two taps in the same frame can both pass.
        if (_creatingChatForUserId.value != null) return  // уже в процессе
        // The user is recorded even if chat creation then fails.
        recordRecentSearch(user)
        viewModelScope.launch {
            _creatingChatForUserId.value = user.id
            try {
                val chat = chatRepository.createPrivateChat(user.id)
                // onReady runs on the main dispatcher of viewModelScope and is skipped when
                // creation throws; the error is only logged.
                onReady(
                    chat.id,
                    chat.displayName ?: user.name,
                    (chat.displayAvatar ?: user.avatar).toFullUrl(),
                    chat.otherUserId ?: user.id,
                )
            } catch (e: Exception) {
                Log.e("Talririx", "openChatWithUser failed: ${e.userMessage()}")
            } finally {
                _creatingChatForUserId.value = null
            }
        }
    }

    /**
     * Список чатов по активной папке.
     */
    fun chatsForActiveFolder(): List<ChatDto> {
        val chats = (_uiState.value as? ChatListUiState.Success)?.chats ?: emptyList()
        // An unknown or null active id falls back to every chat.
        val folder = _folders.value.firstOrNull { it.id == _activeFolderId.value } ?: return chats
        if (folder.isDefault) {
            // Default folders are recognised by their server name: "Личные" shows private chats
            // only, and any other default shows all chats.
            return if (folder.name == "Личные") chats.filter { it.type == "private" }
            else chats
        }
        // Only items of type "chat" count; other item types in a folder do not select chats here.
        val allowed = folder.items.filter { it.type == "chat" }.map { it.id }.toHashSet()
        return chats.filter { it.id in allowed }
    }

    // ─── Контекстные действия (long press) ─────────────────────────────
    // Операции сразу обновляют локальный список, затем идут на сервер.

    fun togglePinChat(chatId: String) {
        val current = _uiState.value as? ChatListUiState.Success ?: return
        val target = current.chats.firstOrNull { it.id == chatId } ?: return
        val newPinned = !target.isPinned
        val updatedTarget = target.copy(isPinned = newPinned)
        val others = current.chats.filter { it.id != chatId }
        // Закреплённый чат встаёт первым среди закреплённых, открепленный — в конец перед сортировкой.
        val withPinSorted = if (newPinned) sortChats(listOf(updatedTarget) + others)
        else sortChats(others + updatedTarget)
        _uiState.value = current.copy(chats = withPinSorted)

        viewModelScope.launch {
            try {
                val serverState = chatRepository.togglePin(chatId)
                // The chat is corrected only when the server disagrees; the request returns the
                // final pin state.
                if (serverState != newPinned) {
                    // Сервер вернул другое состояние (гонка) — поправляем.
                    updateChat(chatId) { it.copy(isPinned = serverState) }
                }
            } catch (e: Exception) {
                Log.e("Talririx", "togglePin failed: ${e.userMessage()}")
                // Откатываем оптимистичное обновление.
                _uiState.value = current
            }
        }
    }

    fun toggleMuteChat(chatId: String) {
        val current = _uiState.value as? ChatListUiState.Success ?: return
        val target = current.chats.firstOrNull { it.id == chatId } ?: return
        // The target snapshot is taken before flipping, so a failure restores the value from
        // before the tap.
        updateChat(chatId) { it.copy(isMuted = !it.isMuted) }

        viewModelScope.launch {
            try {
                val serverState = chatRepository.toggleMute(chatId)
                updateChat(chatId) { it.copy(isMuted = serverState) }
            } catch (e: Exception) {
                Log.e("Talririx", "toggleMute failed: ${e.userMessage()}")
                updateChat(chatId) { it.copy(isMuted = target.isMuted) }
            }
        }
    }

    fun markChatRead(chatId: String) {
        updateChat(chatId) { it.copy(unreadCount = 0) }
        viewModelScope.launch {
            try {
                chatRepository.markAllRead(chatId)
            } catch (e: Exception) {
                Log.e("Talririx", "markAllRead failed: ${e.userMessage()}")
            }
        }
    }

    fun deleteChat(chatId: String) {
        val current = _uiState.value as? ChatListUiState.Success ?: return
        // The deletion is not written to the local cache; the next successful loadChats overwrites
        // the snapshot.
        _uiState.value = current.copy(chats = current.chats.filter { it.id != chatId })
        viewModelScope.launch {
            try {
                chatRepository.deleteChat(chatId)
            } catch (e: Exception) {
                Log.e("Talririx", "deleteChat failed: ${e.userMessage()}")
                // При ошибке — рефреш списка с сервера восстановит состояние.
                loadChats()
            }
        }
    }

    /** Мутирует один чат в локальном списке и пересортировывает список. */
    private fun updateChat(chatId: String, mutator: (ChatDto) -> ChatDto) {
        val current = _uiState.value as? ChatListUiState.Success ?: return
        val updated = current.chats.map { if (it.id == chatId) mutator(it) else it }
        _uiState.value = current.copy(chats = sortChats(updated))
    }

    /**
     * Закреплённые сверху в исходном порядке, остальные — по времени последнего
     * сообщения по убыванию.
     */
    private fun sortChats(chats: List<ChatDto>): List<ChatDto> {
        val pinned = chats.filter { it.isPinned }
        // Each chat falls back from its last message time to updatedAt to createdAt; chats with
        // none of them go last. The strings compare in natural order, so that order must match
        // chronological order for timestamps.
        val rest = chats.filter { !it.isPinned }
            .sortedWith(SortChatsComparator())
        return pinned + rest
    }

    // ─── Папки: toggle чата в папке (контекстное действие) ─────────────────

    /**
     * Переключает чат в/из указанной папки. Для дефолтной папки «Все» — no-op.
     */
    fun toggleChatInFolder(chatId: String, folderId: String) {
        val folder = _folders.value.firstOrNull { it.id == folderId } ?: return
        val alreadyIn = folder.items.any { it.type == "chat" && it.id == chatId }

        viewModelScope.launch {
            try {
                // Only the default folder named "Все" is a no-op; other default folders still go
                // to the server.
                val isAll = folder.isDefault && folder.name == "Все"

                if (isAll) return@launch   // no-op

                toggleChatInFolderUpdate(alreadyIn, folderId, chatId, folder)
            } catch (e: Exception) {
                Log.e("Talririx", "toggleChatInFolder failed: ${e.userMessage()}")
                refreshFolders()
            }
        }
    }

    // ─── Заблокировать собеседника / Пометить непрочитанным / Очистить историю ─

    /**
     * Блокировка/разблокировка собеседника приватного чата. `_blockedUserIds` обновляем
     * оптимистично, при ошибке — откат.
     */
    fun toggleBlockChat(chatId: String) {
        val current = _uiState.value as? ChatListUiState.Success ?: return
        val target = current.chats.firstOrNull { it.id == chatId } ?: return
        // Chats without otherUserId (groups, channels) cannot be blocked.
        val otherId = target.otherUserId ?: return  // блокировать можно только приваты
        val wasBlocked = _blockedUserIds.value.contains(otherId)
        _blockedUserIds.value = if (wasBlocked) _blockedUserIds.value - otherId
                                 else _blockedUserIds.value + otherId
        viewModelScope.launch {
            try {
                val state = blockedUsersRepository.toggleBlock(otherId)
                // The server's answer is final and overrides the optimistic value whatever it was.
                _blockedUserIds.value = if (state) _blockedUserIds.value + otherId
                                         else _blockedUserIds.value - otherId
            } catch (e: Exception) {
                Log.e("Talririx", "toggleBlock failed: ${e.userMessage()}")
                // Rollback restores membership to the wasBlocked value from before the tap.
                _blockedUserIds.value = if (wasBlocked) _blockedUserIds.value + otherId
                                         else _blockedUserIds.value - otherId
            }
        }
    }

    /**
     * Помечает чат непрочитанным на бэке и локально: unreadCount ставим минимум 1,
     * чтобы появился бейдж.
     */
    fun markChatUnread(chatId: String) {
        updateChat(chatId) { chat ->
            if (chat.unreadCount == 0) chat.copy(unreadCount = 1) else chat
        }
        viewModelScope.launch {
            try {
                chatRepository.markChatUnread(chatId)
            } catch (e: Exception) {
                Log.e("Talririx", "markChatUnread failed: ${e.userMessage()}")
                // Локальное изменение не откатываем.
            }
        }
    }

    /**
     * Очистка истории переписки на бэке; локально сбрасываем lastMessage и unread.
     * При ошибке список перезагружается.
     */
    fun clearChatHistory(chatId: String) {
        // The previews in _decryptedPreviews are not cleared, so a stale decrypted text can stay
        // in the map under this chat id.
        updateChat(chatId) { it.copy(lastMessage = null, unreadCount = 0) }
        viewModelScope.launch {
            try {
                chatRepository.clearChatHistory(chatId)
            } catch (e: Exception) {
                Log.e("Talririx", "clearChatHistory failed: ${e.userMessage()}")
                loadChats()  // восстанавливаем состояние с сервера
            }
        }
    }

}
