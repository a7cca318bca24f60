/*
 * Asks the view model for an admin entry code and, if one comes back, opens the admin page with it
 * in a Custom Tab.
 */
package com.talririx.org.ui.profile

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.browser.customtabs.CustomTabsIntent

internal suspend fun openAdminPanel(viewModel: PrivacyViewModel, context: Context) {
    val code = viewModel.requestAdminEntryCode()
    // With a null code nothing opens and nothing is logged.
    if (code != null) {
        try {
            val intent = CustomTabsIntent.Builder().build()
            intent.launchUrl(context, Uri.parse("https://web.quillon.example/admin?code=$code"))
        } catch (e: Exception) {
            // Launch failures are only logged as warnings, so the caller never sees them.
            Log.w("Quillon", "Не удалось открыть админ-панель", e)
        }
    }
}
