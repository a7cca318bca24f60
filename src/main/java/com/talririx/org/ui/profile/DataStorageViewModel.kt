/*
 * Loads a storage snapshot from the repository into uiState on creation and whenever load is
 * called, and clears the transient cache on request. clearCache raises the clearing flag while it
 * works, then replaces uiState with a fresh snapshot so the shown figures reflect the cleared
 * cache. Failures other than cancellation are caught without changing uiState.
 */
package com.talririx.org.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.repository.DataStorageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class DataStorageViewModel @Inject constructor(
    private val repository: DataStorageRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow<DataStorageUiState>(DataStorageUiState.Loading)
    val uiState: StateFlow<DataStorageUiState> = _uiState.asStateFlow()

    private val _clearing = MutableStateFlow(false)
    val clearing: StateFlow<Boolean> = _clearing.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Resets to Loading first so a reload shows progress even after an earlier Success.
            _uiState.value = DataStorageUiState.Loading
            // An exception from snapshot() is caught here, so uiState stays Loading.
            try {
                _uiState.value = DataStorageUiState.Success(repository.snapshot())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
            }
        }
    }

    fun clearCache() {
        viewModelScope.launch {
            _clearing.value = true
            try {
                repository.clearTransientCache()
                _uiState.value = DataStorageUiState.Success(repository.snapshot())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
            } finally {
                // Runs on success, failure and cancellation alike, so clearing never stays true
                // after the job ends.
                _clearing.value = false
            }
        }
    }
}
