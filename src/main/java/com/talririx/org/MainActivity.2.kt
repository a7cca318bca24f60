package com.talririx.org

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Shown only as a prompt; both buttons just invoke the callbacks, so granting the overlay setting
 * is left to whoever passes onAllow.
 */
@Composable
private fun FsiPermissionDialog(onAllow: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onAllow) { Text("Разрешить") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Не сейчас") }
        },
        title = { Text("Поверх экрана") },
        text = {
            Text(
                "Чтобы окно входящего звонка появлялось на весь экран даже при заблокированном телефоне, " +
                    "включите «Отображение поверх других приложений» для TalririxOrg.",
            )
        },
    )
}
