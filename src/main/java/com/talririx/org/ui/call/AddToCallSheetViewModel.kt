/*
 * Loads the chat list once on creation and keeps the private chats that name another user,
 * exposing them to the sheet together with a loading flag.
 */
package com.talririx.org.ui.call

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.repository.ChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** People who can be added to the live call: the other users of the private chats. */
@HiltViewModel
class AddToCallSheetViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
) : ViewModel() {

    /**
     * Stays empty until a load succeeds.
     */
    private val _candidates = MutableStateFlow<List<ChatDto>>(emptyList())
    val candidates: StateFlow<List<ChatDto>> = _candidates

    /**
     * Starts as true, so the sheet shows a spinner rather than the empty message before the first
     * load finishes.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading

    init { load() }

    fun load() {
        viewModelScope.launch {
            _loading.value = true
            try {
                // The other user's id is what the sheet compares with call identities and passes
                // to addToCall, so chats without one are dropped.
                _candidates.value = chatRepository.getChats()
                    .filter { it.type == "private" && it.otherUserId != null }
            } catch (e: Exception) {
                // A failure is only logged, and candidates keep their last value; the finally
                // block clears loading in both cases.
                Log.e("Talririx", "AddToCallSheetViewModel.load failed", e)
            } finally {
                _loading.value = false
            }
        }
    }
}
