/*
 * Maps the stored theme string to a boolean for a dark-mode toggle and writes the choice back to
 * UserPreferences.
 */
package com.talririx.org.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talririx.org.data.local.UserPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@HiltViewModel
class AppearanceViewModel @Inject constructor(
    private val userPreferences: UserPreferences,
) : ViewModel() {

    /**
     * Any stored value other than "dark", including "light", reads as false.
     */
    val isDarkTheme: Flow<Boolean> = userPreferences.theme.map { it == "dark" }

    /**
     * Stores only "dark" or "light"; the write runs in viewModelScope.
     */
    fun setDarkTheme(dark: Boolean) {
        viewModelScope.launch {
            userPreferences.setTheme(if (dark) "dark" else "light")
        }
    }
}
