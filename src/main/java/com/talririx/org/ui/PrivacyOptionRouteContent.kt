/*
 * Renders one privacy option screen. It reads the field name from the entry's arguments, converts
 * it to a PrivacyField, and shows PrivacyOptionScreen. The view model comes from the privacy_graph
 * back stack entry, so this destination must be reached inside that graph.
 */
package com.talririx.org.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talririx.org.ui.profile.PrivacyField
import com.talririx.org.ui.profile.PrivacyOptionScreen
import com.talririx.org.ui.profile.PrivacyViewModel

internal class PrivacyOptionRouteContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // Nothing is shown when the argument is missing or names no known field
        val field = it.arguments?.getString("field")
            ?.let { raw -> runCatching { PrivacyField.valueOf(raw) }.getOrNull() }
            ?: return

        // Keyed on this entry so the lookup runs once per destination; getBackStackEntry throws if
        // no privacy_graph entry is on the back stack.
        val parentEntry = remember(it) { navController.getBackStackEntry("privacy_graph") }
        // Scoped to the parent entry, so this screen and the privacy menu get one
        // PrivacyViewModel.
        val privacyViewModel: PrivacyViewModel = hiltViewModel(parentEntry)
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }

        PrivacyOptionScreen(field, onBack, privacyViewModel)
    }

}
