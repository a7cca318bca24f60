/*
 * Reads the community's id, name, avatar and invite code from saved navigation state, loads the
 * user's chats, tracks which chat ids are ticked, and posts one JSON invite card to each ticked
 * chat. The screen observes chats, selected, sending, errorMsg and done; toggle builds the
 * selection, and send reads it once and posts in viewModelScope.
 */
package com.talririx.org.ui.community

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.SendMessageRequest
import com.talririx.org.data.repository.ChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.URLDecoder
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Drives the "invite a community to chats" flow. Opened with the community id, its
 * invite code and display name (nav args), it lists the user's chats (excluding
 * community chats) and, on send, posts a `community_invite` message into each selected chat.
 */
@HiltViewModel
class InviteToCommunityViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
    private val apiService: ApiService,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * checkNotNull throws at construction if the argument is absent, so the screen cannot open
     * without an id.
     */
    private val communityId: String = checkNotNull(savedStateHandle["communityId"])
    /**
     * A missing name becomes an empty string; the value arrives URL-encoded, so "My%20Club"
     * decodes to "My Club".
     */
    val communityName: String = URLDecoder.decode(savedStateHandle.get<String>("communityName") ?: "", "UTF-8")
    /**
     * A blank or missing avatar becomes null, which send writes as a JSON null rather than an
     * empty string.
     */
    val communityAvatar: String? = savedStateHandle.get<String>("communityAvatar")
        ?.takeIf { it.isNotBlank() }?.let { URLDecoder.decode(it, "UTF-8") }
    val inviteCode: String = URLDecoder.decode(savedStateHandle.get<String>("inviteCode") ?: "", "UTF-8")
    val link: String = "https://web.community.example/#/join/$inviteCode"

    private val _chats = MutableStateFlow<List<ChatDto>>(emptyList())
    val chats: StateFlow<List<ChatDto>> = _chats

    /**
     * Being a set, toggling the same id twice leaves it unselected.
     */
    private val _selected = MutableStateFlow<Set<String>>(emptySet())
    val selected: StateFlow<Set<String>> = _selected

    private val _sending = MutableStateFlow(false)
    val sending: StateFlow<Boolean> = _sending

    private val _errorMsg = MutableStateFlow<String?>(null)
    val errorMsg: StateFlow<String?> = _errorMsg

    private val _done = MutableStateFlow(false)
    val done: StateFlow<Boolean> = _done

    init { load() }

    fun load() {
        viewModelScope.launch {
            try {
                // Community chats are excluded from the list.
                _chats.value = chatRepository.getChats().filter { it.type != "community" }
            } catch (e: Exception) { _errorMsg.value = e.message }
        }
    }

    fun toggle(chatId: String) {
        // For example, {a} toggled with b gives {a, b}, then toggled with a gives {b}.
        _selected.value = if (chatId in _selected.value) _selected.value - chatId else _selected.value + chatId
    }

    /** Send the community card (with an extra description) to every selected chat. */
    fun send(communityDescription: String? = null, memberCount: Int? = null) {
        // The selection is copied before launching, so toggles made while sending do not change
        // the targets.
        val targets = _selected.value.toList()
        // With nothing selected, send returns without touching sending or errorMsg.
        if (targets.isEmpty()) return
        _sending.value = true; _errorMsg.value = null
        // Manual JSON; backslashes, quotes and newlines are escaped.
        fun esc(s: String) = s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
        val content = buildString {
            append("{")
            append("\"communityId\":\"$communityId\",")
            append("\"communityName\":\"${esc(communityName)}\",")
            if (communityAvatar != null) append("\"communityAvatar\":\"${esc(communityAvatar)}\",")
            else append("\"communityAvatar\":null,")
            append("\"description\":\"${esc(communityDescription ?: "")}\",")
            // A null member count is sent as 0.
            append("\"memberCount\":${memberCount ?: 0},")
            append("\"link\":\"${esc(link)}\"")
            append("}")
        }
        viewModelScope.launch {
            try {
                // Sends run one after another; the first exception ends the loop, so earlier chats
                // keep their message, later ones get none, and done stays false.
                for (chatId in targets) {
                    apiService.sendMessage(
                        SendMessageRequest(chatId, "community_invite", content)
                    )
                }
                _done.value = true
            } catch (e: Exception) {
                _errorMsg.value = "Не удалось отправить: ${e.message}"
            } finally { _sending.value = false }
        }
    }
}
