/*
 * Holds the community screen's state in a StateFlow. It reads communityId once from the saved
 * state and fetches the community through ApiService when created and on every load() call. Each
 * fetch publishes Loading first, then Success or Error.
 */
package com.talririx.org.ui.community

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.dto.ChannelDto
import com.talririx.org.data.api.dto.CommunityDto
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * These are the states the screen observes. Every load() passes through Loading before it ends in
 * Success or Error.
 */
sealed class CommunityUiState {
    data object Loading : CommunityUiState()
    data class Success(
        val community: CommunityDto,
        val channels: List<ChannelDto>,
        val myPermissions: Map<String, Boolean>,
    ) : CommunityUiState()
    data class Error(val message: String) : CommunityUiState()
}

/** A community's detail (its channels and my permissions), opened with the route's communityId. */
@HiltViewModel
class CommunityViewModel @Inject constructor(
    private val apiService: ApiService,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Read once at construction. checkNotNull throws IllegalStateException if the saved state has
     * no communityId, so the ViewModel cannot be built without it.
     */
    private val communityId: String = checkNotNull(savedStateHandle["communityId"])

    private val _uiState = MutableStateFlow<CommunityUiState>(CommunityUiState.Loading)
    /**
     * Exposed read-only, so only this class changes the state.
     */
    val uiState: StateFlow<CommunityUiState> = _uiState

    init { load() }

    fun load() {
        // Reset to Loading before each request, so a retry from Error shows progress again.
        _uiState.value = CommunityUiState.Loading
        viewModelScope.launch {
            try {
                val res = apiService.getCommunity(communityId)
                // Channels are sorted ascending by position before publishing, so positions 2, 0,
                // 1 become 0, 1, 2. sortedBy is stable, so equal positions keep the server's
                // order.
                _uiState.value = CommunityUiState.Success(
                    res.community,
                    res.channels.sortedBy { it.position },
                    res.myPermissions,
                )
            } catch (e: Exception) {
                Log.e("Talririx", "CommunityViewModel.load failed", e)
                // Any exception ends in Error. A null exception message falls back to the fixed
                // text.
                _uiState.value = CommunityUiState.Error(e.message ?: "Не удалось загрузить сообщество")
            }
        }
    }
}
