/*
 * Keeps two reusable composable lambdas for the voice channel overlay icons, both tinted white: an
 * ExpandMore icon labelled "Свернуть" and a CallEnd icon labelled "Выйти".
 */
package com.talririx.org.ui.voice

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$VoiceChannelOverlayKt` {
  internal var lambda_1: @Composable () -> Unit = @Composable {
      Icon(Icons.Default.ExpandMore, "Свернуть", tint = Color.White)
  }

  internal var lambda_2: @Composable () -> Unit = @Composable {
      // Only this icon fixes its size, at 18 dp; the other keeps Icon's default size.
      Icon(Icons.Default.CallEnd, "Выйти", modifier = Modifier.size(18.dp), tint = Color.White)
  }
}
