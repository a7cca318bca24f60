/*
 * Holds one shared composable lambda that draws a white Close icon with the content description
 * "Закрыть", reusable as icon content.
 */
package com.talririx.org.ui.video

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object `ComposableSingletons$VideoPlayerScreenKt` {
  internal var lambda_1: @Composable () -> Unit = @Composable {
      Icon(Icons.Default.Close, "Закрыть", tint = Color.White)
  }
}
