/*
 * Shows the forward screen. Leaving it and finishing a forward both pop this entry, so either one
 * returns to the screen underneath.
 */
package com.talririx.org.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.talririx.org.ui.forward.ForwardScreen

@Composable
fun NavBackStackEntry.ForwardDestination(navController: NavHostController) {
    val goBack = remember(navController) { { navController.popBackStack(); Unit } }
    val closeAfterForward = remember(navController) { { navController.popBackStack(); Unit } }
    ForwardScreen(onBack = goBack, onForwarded = closeAfterForward)
}
