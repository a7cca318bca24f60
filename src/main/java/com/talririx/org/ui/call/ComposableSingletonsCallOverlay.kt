/*
 * Holds fixed composable content for call overlay controls: one text label and four white icons.
 * Each value is a stateless lambda created once with the object, so callers can reuse the same
 * instance as slot content.
 */
package com.talririx.org.ui.call

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.SwitchCamera
import com.composables.icons.lucide.X

// Shared composable content of the call overlay's buttons and icons.
internal object `ComposableSingletons$CallOverlayKt` {

    /**
     * The RowScope receiver lets this run only inside a row-shaped content slot, such as a
     * button's content, where it shows the label.
     */
    val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text("Вернуться")
    }

    /**
     * This icon has no size modifier, so it keeps Icon's default size. The contentDescription is
     * what accessibility services read aloud.
     */
    val `lambda-2`: @Composable () -> Unit = {
        Icon(
            imageVector = Lucide.X,
            contentDescription = "Скрыть",
            tint = Color.White)
    }

    /**
     * The chevron is drawn at 22.dp, the largest explicit size here.
     */
    val `lambda-3`: @Composable () -> Unit = {
        Icon(
            imageVector = Lucide.ChevronDown,
            contentDescription = "Свернуть",
            modifier = Modifier.size(size = 22.dp),
            tint = Color.White)
    }

    /**
     * At 16.dp, this is the smallest sized icon.
     */
    val `lambda-4`: @Composable () -> Unit = {
        Icon(
            imageVector = Lucide.SwitchCamera,
            contentDescription = "Перевернуть камеру",
            modifier = Modifier.size(size = 16.dp),
            tint = Color.White)
    }

    /**
     * This icon comes from the Material Icons set, not Lucide, and is drawn at 18.dp.
     */
    val `lambda-5`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CallEnd,
            contentDescription = "Завершить",
            modifier = Modifier.size(size = 18.dp),
            tint = Color.White)
    }
}
