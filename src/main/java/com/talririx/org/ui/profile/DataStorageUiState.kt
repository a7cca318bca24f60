/*
 * Two states of the storage screen: Loading until a snapshot is read, then Success carrying that
 * snapshot.
 */
package com.talririx.org.ui.profile

import com.talririx.org.data.repository.DataStorageSnapshot

sealed class DataStorageUiState {
    data object Loading : DataStorageUiState()

    data class Success(val snapshot: DataStorageSnapshot) : DataStorageUiState()
}
