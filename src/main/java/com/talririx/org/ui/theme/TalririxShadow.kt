/*
 * Elevations and ambient alphas for card and subtle shadows; borderColor is white at alpha 0x0D,
 * about 5%.
 */
package com.talririx.org.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object TalririxShadow {
    val cardElevation = 10.dp
    val cardAmbientAlpha = 0.45f
    val subtleElevation = 2.dp
    val subtleAmbientAlpha = 0.25f
    val borderColor = Color(0x0DFFFFFF)
}
